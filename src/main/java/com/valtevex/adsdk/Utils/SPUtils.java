/*
 * Stores and reads values in one private preferences file, choosing the typed accessor from the
 * runtime type of the value or of the default. Longs have their own pair of methods.
 */
package com.valtevex.adsdk.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's key-value store: one SharedPreferences file, values typed by the default given. */
public class SPUtils {
    private static final String FILE_NAME = "algor_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, Object data) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else {
            // Anything other than Integer or Boolean is saved as its toString, so a Long or a
            // Double comes back from getData as a String.
            editor.putString(key, data == null ? null : data.toString());
        }
        // apply writes to disk asynchronously, but the in-memory copy is updated at once, so an
        // immediate read sees the new value.
        editor.apply();
    }

    public static Object getData(Context context, String key, Object defValue) {
        SharedPreferences sp = sp(context);
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        }
        // Reading a key with a default of a different type than it was saved with makes
        // SharedPreferences throw ClassCastException.
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }
}
