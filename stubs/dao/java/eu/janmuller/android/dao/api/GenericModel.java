package eu.janmuller.android.dao.api;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

/**
 * Stand-in for the simple-droid-dao ORM's GenericModel (eu.janmuller.android.dao.api), written
 * from the project's callers. A model class is a table (@TableName); its public fields marked
 * @DataType or @ForeignKey are the columns, and {@link #id} is the row id. The static queries take
 * the caller's WHERE fragment as it is, ORDER BY and LIMIT included. Models travel in intent
 * extras as Serializable copies, id included, so a copy's save updates the same row.
 */
public abstract class GenericModel<T> implements java.io.Serializable {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface TableName {
        String name();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface IdType {
        IdTypeEnum type();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface DataType {
        DataTypeEnum type();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Index {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Unique {
    }

    /**
     * A column holding the id of a row of attributeClass.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ForeignKey {
        Class<?> attributeClass();
    }

    public enum IdTypeEnum {
        LONG
    }

    /**
     * BOOLEAN is stored as 0/1, ENUM as the ordinal, DATE as epoch milliseconds.
     */
    public enum DataTypeEnum {
        TEXT, INTEGER, LONG, BOOLEAN, ENUM, DATE, BLOB
    }

    /**
     * Null until the model is stored.
     */
    public Id id;

    public T save() {
        return save(false);
    }

    /**
     * Inserts the model, or updates its row when id is set. With upsert, a new model that shares a
     * @Unique value with a stored row updates that row and takes its id.
     */
    @SuppressWarnings("unchecked")
    public T save(boolean upsert) {
        SQLiteDatabase db = SimpleDroidDao.database();
        String table = SimpleDroidDao.tableName(getClass());
        if (id == null && upsert) {
            id = SimpleDroidDao.findIdByUnique(db, this);
        }
        if (id == null) {
            id = new LongId(db.insertOrThrow(table, null, SimpleDroidDao.toValues(this)));
        } else {
            db.update(table, SimpleDroidDao.toValues(this), "id=?", new String[]{id.toString()});
        }
        return (T) this;
    }

    /**
     * Removes the model's row; the model is then unstored.
     */
    public void delete() {
        if (id != null) {
            SimpleDroidDao.database().delete(SimpleDroidDao.tableName(getClass()), "id=?", new String[]{id.toString()});
            id = null;
        }
    }

    /**
     * @return an ArrayList of the rows matching where
     */
    public static <U> List<U> getByQuery(Class<U> model, String where) {
        return SimpleDroidDao.query(model, "SELECT * FROM " + SimpleDroidDao.tableName(model) + " WHERE " + where);
    }

    public static <U> List<U> getAllObjects(Class<U> model) {
        return SimpleDroidDao.query(model, "SELECT * FROM " + SimpleDroidDao.tableName(model));
    }

    /**
     * @return the row with this id, or null
     */
    public static <U> U findObjectById(Class<U> model, Id id) {
        List<U> found = SimpleDroidDao.query(model, "SELECT * FROM " + SimpleDroidDao.tableName(model) + " WHERE id=?", id.toString());
        return found.isEmpty() ? null : found.get(0);
    }

    public static <U> int getCountByQuery(Class<U> model, String where) {
        Cursor cursor = SimpleDroidDao.database().rawQuery(
                "SELECT COUNT(*) FROM (SELECT id FROM " + SimpleDroidDao.tableName(model) + " WHERE " + where + ")", null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    public static <U> void deleteByQuery(Class<U> model, String where) {
        SimpleDroidDao.database().delete(SimpleDroidDao.tableName(model), where, null);
    }

    /**
     * The flag's meaning is not visible from the callers (the one caller passes true inside its own
     * transaction); the rows are deleted as by the two-argument form.
     */
    public static <U> void deleteByQuery(Class<U> model, String where, boolean flag) {
        deleteByQuery(model, where);
    }

    public static <U> void deleteAll(Class<U> model) {
        SimpleDroidDao.database().delete(SimpleDroidDao.tableName(model), null, null);
    }

    /**
     * Starts a transaction on the calling thread; endTx commits it if setTxSuccesfull was called
     * in between, else rolls it back.
     */
    public static void beginTx() {
        SimpleDroidDao.database().beginTransaction();
    }

    public static void setTxSuccesfull() {
        SimpleDroidDao.database().setTransactionSuccessful();
    }

    public static void endTx() {
        SimpleDroidDao.database().endTransaction();
    }
}
