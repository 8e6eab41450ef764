package eu.janmuller.android.dao.api;

/**
 * Stand-in for the simple-droid-dao ORM's LongId (eu.janmuller.android.dao.api), written from the
 * project's callers: a numeric row id; getId() gives a Long.
 */
public class LongId extends Id {

    private final long mId;

    public LongId(long id) {
        mId = id;
    }

    @Override
    public Object getId() {
        return mId;
    }
}
