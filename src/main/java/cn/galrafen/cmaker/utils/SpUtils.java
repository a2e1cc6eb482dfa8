/*
 * These helpers wrap the app's shared preferences file: typed getters read through getAll() and
 * check the stored value's type, and put writes according to the runtime type of the value. A
 * stored value of the wrong type gives the default rather than throwing.
 */
package cn.galrafen.cmaker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers on the app's default SharedPreferences file. Numbers are read whatever number
 * type they were stored as.
 */
public class SpUtils {

    /**
     * The name is the package name plus "_preferences", opened in private mode, and every helper
     * opens the file by this name.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        // getAll() returns a map of every entry, and the helper picks the key out of it.
        Object value = sp(context).getAll().get(key);
        return value instanceof String ? (String) value : defValue;
    }

    public static int getInt(Context context, String key, int defValue) {
        Object value = sp(context).getAll().get(key);
        // Any stored Number is accepted, so a stored Long 5 reads as 5; a long beyond the int
        // range is cut down by intValue.
        return value instanceof Number ? ((Number) value).intValue() : defValue;
    }

    public static long getLong(Context context, String key, long defValue) {
        Object value = sp(context).getAll().get(key);
        return value instanceof Number ? ((Number) value).longValue() : defValue;
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        Object value = sp(context).getAll().get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    /**
     * Stores the value by its runtime type: String, Integer, Long or Boolean. A null value removes
     * the key.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        // A null value removes the key. A value of any other type, such as a Float or a Set, is
        // skipped, so apply writes nothing for it.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        // apply writes asynchronously and does not report failure.
        editor.apply();
    }
}
