/*
 * Stored photo row in the table "photo", holding the image bytes, the server photo id, a foreign
 * key to its Advertisement, a position and a cache key. It serves as a cache entry whose key is
 * the stored cacheId field.
 */
package cz.obrirel.sbazar.model;

import cz.obrirel.sbazar.cache.ICacheAble;

import eu.janmuller.android.dao.api.BaseDateModel;
import eu.janmuller.android.dao.api.GenericModel;
import eu.janmuller.android.dao.api.Id;

@GenericModel.TableName(name = "photo")
@GenericModel.IdType(type = GenericModel.IdTypeEnum.LONG)
public class Photo extends BaseDateModel<Photo> implements ICacheAble {

    @DataType(type = DataTypeEnum.BLOB)
    public byte[] data;

    @DataType(type = DataTypeEnum.LONG)
    public long photoId;

    @ForeignKey(attributeClass = Advertisement.class)
    public Id advertId;

    @DataType(type = DataTypeEnum.INTEGER)
    public int position;

    @DataType(type = DataTypeEnum.TEXT)
    public String cacheId;

    public String url;

    public Photo() {

    }

    public Photo(String url) {
        this.url = url;
    }

    /**
     * Returns the stored cacheId as it is, so it is null until that field has been set.
     */
    @Override
    public String getCacheId() {
        return cacheId;
    }
}
