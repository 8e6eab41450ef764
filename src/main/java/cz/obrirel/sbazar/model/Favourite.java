/*
 * Stored row in the table "favourite" that holds only the id of a chosen advert, indexed so
 * lookups by advert are fast.
 */
package cz.obrirel.sbazar.model;

import eu.janmuller.android.dao.api.BaseDateModel;
import eu.janmuller.android.dao.api.GenericModel;

@GenericModel.TableName(name = "favourite")
@GenericModel.IdType(type = GenericModel.IdTypeEnum.LONG)
public class Favourite extends BaseDateModel<Favourite> {

    @DataType(type = DataTypeEnum.LONG)
    @Index
    public long advertId;

    /**
     * Copies only the advert id from the public advert; the empty constructor leaves advertId at
     * 0.
     */
    public Favourite(PublicAdvert publicAdvert) {
        this.advertId = publicAdvert.advertId;
    }

    public Favourite() {
        super();
    }
}
