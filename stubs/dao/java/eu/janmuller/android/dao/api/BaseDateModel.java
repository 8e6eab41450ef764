package eu.janmuller.android.dao.api;

import java.util.Date;

/**
 * Stand-in for the simple-droid-dao ORM's BaseDateModel (eu.janmuller.android.dao.api), written
 * from the project's callers: a model whose rows also keep when they were created and last saved.
 */
public abstract class BaseDateModel<T> extends GenericModel<T> {

    @DataType(type = DataTypeEnum.DATE)
    public Date creationDate;

    @DataType(type = DataTypeEnum.DATE)
    public Date modifiedDate;

    /**
     * Every save sets modifiedDate; creationDate is set by the first save of this object.
     */
    @Override
    public T save(boolean upsert) {
        modifiedDate = new Date();
        if (creationDate == null) {
            creationDate = modifiedDate;
        }
        return super.save(upsert);
    }
}
