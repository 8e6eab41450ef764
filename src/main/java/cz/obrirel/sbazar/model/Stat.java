/*
 * Records one viewing of an advertisement as a row: its category, district and price, flags for
 * the actions taken, and a duration.
 */
package cz.obrirel.sbazar.model;

import eu.janmuller.android.dao.api.BaseDateModel;
import eu.janmuller.android.dao.api.GenericModel;

@GenericModel.IdType(type = GenericModel.IdTypeEnum.LONG)
@GenericModel.TableName(name = "stat")
public class Stat extends BaseDateModel<Stat> {

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.LONG)
    public long categoryId;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.LONG)
    public long districtId;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.INTEGER)
    public int price;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.BOOLEAN)
    public boolean nextAdvert;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.BOOLEAN)
    public boolean enterGallery;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.BOOLEAN)
    public boolean respond;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.BOOLEAN)
    public boolean call;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.BOOLEAN)
    public boolean share;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.LONG)
    public long duration;

    public Stat() {}

    /**
     * Only categoryId and price come from the advert; the flags, districtId and duration stay at
     * false or 0 until set.
     */
    public Stat (Advertisement advertisement) {
        this.categoryId = advertisement.categoryId;
        // A fixed price is kept as it is. Any other price type is stored as its negative, so
        // priceType 2 becomes price -2 and the two cases can't collide, assuming real prices are
        // not negative.
        this.price = (advertisement.priceType == 0) ? advertisement.price : -advertisement.priceType;
    }

}
