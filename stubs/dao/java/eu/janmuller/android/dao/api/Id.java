package eu.janmuller.android.dao.api;

/**
 * Stand-in for the simple-droid-dao ORM's Id (eu.janmuller.android.dao.api), written from the
 * project's callers: the row id of a stored model. Its text is the bare value, as callers put it
 * into SQL.
 */
public abstract class Id implements java.io.Serializable {

    public abstract Object getId();

    @Override
    public String toString() {
        return String.valueOf(getId());
    }
}
