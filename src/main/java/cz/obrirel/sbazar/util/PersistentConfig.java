package cz.obrirel.sbazar.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Class used to store and retrieve persistent data
 */
@Singleton
public class PersistentConfig {

    /**
     * Reflection method, may be null
     */
    private final static Method sApplyMethod = findApplyMethod();

    /**
     * Name of the file used
     */
    private static final String PREFS_NAME = "preferences";

    /**
     * SharedPreferences used
     */
    private SharedPreferences mSettings;

    /**
     * Search if applying changes to the editor is available
     * @return The method for applying changes. null if method doesn't exist
     */
    private static Method findApplyMethod() {
        try {
            // Looked up once at class load. Platforms without Editor.apply() get null here and
            // fall back to commit().
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (final NoSuchMethodException unused) {
            return null;
        }
    }

    /**
     * Constructor initializes the {@link SharedPreferences} used
     */
    @Inject
    public PersistentConfig(final Context context) {
        // All values live in the private file "preferences".
        mSettings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Apply editor changes made with {@link SharedPreferences.Editor}
     */
    public static void apply(final SharedPreferences.Editor editor) {
        // apply() writes asynchronously. If it is missing or its invocation fails, commit() writes
        // synchronously, so the change is stored either way.
        if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(editor);
                return;
            } catch (final InvocationTargetException unused) {
                // fall through
            } catch (final IllegalAccessException unused) {
                // fall through
            }
        }
        editor.commit();
    }

    /**
     * Save a String, Integer, Long, Boolean or Float to preferences.
     * 
     * @param key
     *            The key with which the data are saved
     * @param data
     *            The data to be saved
     * @throws IllegalArgumentException
     *             Save an object of an unsupported type
     */
    private void save(String key, final Object data) {
        // A fresh editor per call, so each save writes exactly one key.
        final SharedPreferences.Editor editor = mSettings.edit();

        if (data instanceof String) { //CS:OFF this is a if-else-if block
            editor.putString(key, (String) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else { //CS:ON
            // A null value fails every instanceof test and lands here, so setPromoCookie(null)
            // throws.
            throw new IllegalArgumentException("only String, Integer, Long, Boolean and Float objects are accepted");
        }

        apply(editor);
    }

    /**
     * Load a String, Integer, Long, Boolean or Float from preferences.
     * 
     * @param key
     *            The key the data are saved with.
     * @param defaultObject
     *            Default value. Serves also as a type specifier.
     * @return The data if they were saved or the default value if they weren't.
     * @throws IllegalArgumentException
     *             Load an object of an unsupported type
     */
    @SuppressWarnings("unchecked")
    private <T> T load(T defaultObject, String key) {
        // The default value fixes the type that is read. It must match the type the key was saved
        // with, or SharedPreferences throws ClassCastException.
        if (defaultObject == null) {
            throw new IllegalArgumentException("No object passed");
        }
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("No key passed");
        }

        Object data = null;
        if (defaultObject instanceof String) { //CS:OFF this is a if-else-if block
            data = mSettings.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            data = mSettings.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            data = mSettings.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            data = mSettings.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            data = mSettings.getFloat(key, (Float) defaultObject);
        } else { //CS:ON
            throw new IllegalArgumentException("only String, Integer, Long, Boolean and Float objects are accepted");
        }
        // The cast holds because data always has the same type as defaultObject.
        return (T) data;
    }

    private static final String PROMO_COOKIE = "promoCookie";

    public void setPromoCookie(final String promoCookie) {
        save(PROMO_COOKIE, promoCookie);
    }

    public String getPromoCookie() {
        // Returns an empty string when no cookie has been saved.
        return load(new String(""), PROMO_COOKIE);
    }
}
