/*
 * Shared static state links the pieces: registerModelClass fills sModels, and initialize builds
 * the tables from it, but SQLiteOpenHelper only runs onCreate when the database file is first
 * created. A model registered after that gets no table unless the version changes with no
 * UpgradeHandler. Columns are found by reflection over public annotated fields. String fields
 * become TEXT, byte[] fields become BLOB, and every other field type becomes INTEGER. toValues
 * writes rows and setField reads them back with matching conversions.
 */
package eu.janmuller.android.dao.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the simple-droid-dao ORM's SimpleDroidDao (eu.janmuller.android.dao.api), written
 * from the project's callers: it keeps the registered model classes and the SQLite database with
 * one table per model, and maps rows to models and back.
 */
public final class SimpleDroidDao {

    /**
     * Brings the tables of an older (or newer) database version to the current one.
     */
    public interface UpgradeHandler {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private static final List<Class<?>> sModels = new ArrayList<>();
    private static SQLiteDatabase sDatabase;

    private SimpleDroidDao() {
    }

    public static synchronized void registerModelClass(Class<? extends GenericModel<?>> model) {
        if (!sModels.contains(model)) {
            sModels.add(model);
        }
    }

    /**
     * Opens the database, creating the tables of the registered models. When the stored version
     * differs from version, upgradeHandler converts it; without one the tables are recreated
     * empty. A database opened before is closed.
     */
    public static synchronized void initialize(Context context, String name, int version, final UpgradeHandler upgradeHandler) {
        if (sDatabase != null) {
            sDatabase.close();
        }
        sDatabase = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> model : sModels) {
                    createTable(db, model);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (upgradeHandler != null) {
                    upgradeHandler.onUpgrade(db, oldVersion, newVersion);
                    return;
                }
                for (Class<?> model : sModels) {
                    db.execSQL("DROP TABLE IF EXISTS " + tableName(model));
                }
                onCreate(db);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onUpgrade(db, oldVersion, newVersion);
            }
        }.getWritableDatabase();
    }

    static synchronized SQLiteDatabase database() {
        if (sDatabase == null) {
            throw new IllegalStateException("SimpleDroidDao.initialize has not been called");
        }
        return sDatabase;
    }

    static String tableName(Class<?> model) {
        return model.getAnnotation(GenericModel.TableName.class).name();
    }

    /**
     * The public instance fields marked @DataType or @ForeignKey, the model's own and inherited.
     */
    private static List<Field> columns(Class<?> model) {
        List<Field> columns = new ArrayList<>();
        for (Field field : model.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && (field.isAnnotationPresent(GenericModel.DataType.class)
                    || field.isAnnotationPresent(GenericModel.ForeignKey.class))) {
                columns.add(field);
            }
        }
        return columns;
    }

    private static void createTable(SQLiteDatabase db, Class<?> model) {
        String table = tableName(model);
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        List<String> indexes = new ArrayList<>();
        for (Field field : columns(model)) {
            Class<?> type = field.getType();
            sql.append(", ").append(field.getName())
                    .append(type == String.class ? " TEXT" : type == byte[].class ? " BLOB" : " INTEGER");
            if (field.isAnnotationPresent(GenericModel.Unique.class)) {
                sql.append(" UNIQUE");
            }
            if (field.isAnnotationPresent(GenericModel.Index.class)) {
                indexes.add("CREATE INDEX " + table + "_" + field.getName() + " ON " + table + " (" + field.getName() + ")");
            }
        }
        db.execSQL(sql.append(")").toString());
        for (String index : indexes) {
            db.execSQL(index);
        }
    }

    static ContentValues toValues(GenericModel<?> model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                String name = field.getName();
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Enum) {
                    values.put(name, ((Enum<?>) value).ordinal());
                } else if (value instanceof Date) {
                    values.put(name, ((Date) value).getTime());
                } else if (value instanceof Id) {
                    values.put(name, ((Number) ((Id) value).getId()).longValue());
                } else {
                    values.put(name, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * @return the id of a stored row sharing a non-null @Unique value with model, or null
     */
    static Id findIdByUnique(SQLiteDatabase db, GenericModel<?> model) {
        ContentValues values = toValues(model);
        List<String> conditions = new ArrayList<>();
        List<String> args = new ArrayList<>();
        for (Field field : columns(model.getClass())) {
            if (field.isAnnotationPresent(GenericModel.Unique.class) && values.get(field.getName()) != null) {
                conditions.add(field.getName() + "=?");
                args.add(values.getAsString(field.getName()));
            }
        }
        if (conditions.isEmpty()) {
            return null;
        }
        Cursor cursor = db.query(tableName(model.getClass()), new String[]{"id"}, String.join(" OR ", conditions),
                args.toArray(new String[0]), null, null, null, "1");
        try {
            return cursor.moveToFirst() ? new LongId(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs sql and builds one model per row; an unset (NULL) date reads as new Date(0).
     */
    static <U> List<U> query(Class<U> model, String sql, String... args) {
        List<Field> columns = columns(model);
        ArrayList<U> result = new ArrayList<>();
        Cursor cursor = database().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                U row = model.getDeclaredConstructor().newInstance();
                ((GenericModel<?>) row).id = new LongId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                for (Field field : columns) {
                    setField(row, field, cursor, cursor.getColumnIndexOrThrow(field.getName()));
                }
                result.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static void setField(Object row, Field field, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == Date.class) {
            field.set(row, new Date(cursor.isNull(index) ? 0 : cursor.getLong(index)));
        } else if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(row, null);
            }
        } else if (type == String.class) {
            field.set(row, cursor.getString(index));
        } else if (type == byte[].class) {
            field.set(row, cursor.getBlob(index));
        } else if (type == boolean.class) {
            field.setBoolean(row, cursor.getInt(index) != 0);
        } else if (type == int.class) {
            field.setInt(row, cursor.getInt(index));
        } else if (type == long.class) {
            field.setLong(row, cursor.getLong(index));
        } else if (type.isEnum()) {
            field.set(row, type.getEnumConstants()[cursor.getInt(index)]);
        } else if (type == Id.class) {
            field.set(row, new LongId(cursor.getLong(index)));
        } else {
            throw new IllegalStateException("Unsupported column type " + type + " of " + field);
        }
    }
}
