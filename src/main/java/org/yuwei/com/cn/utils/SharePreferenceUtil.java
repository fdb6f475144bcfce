/*
 * Reads and writes single values in one private preferences file, picking the typed getter or
 * putter from the runtime type of the default or the value. Integer, Boolean, Long and Float keep
 * their types; anything else, null included, goes through the string path as its toString().
 */
package org.yuwei.com.cn.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Typed values in the app's preferences: the default's type says how a value is stored and read. */
public class SharePreferenceUtil {
    private final SharedPreferences prefs;

    public SharePreferenceUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("yuwei_share", Context.MODE_PRIVATE);
    }

    public Object getData(String key, Object defValue) {
        if (defValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            return prefs.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return prefs.getFloat(key, (Float) defValue);
        }
        // Any other default, such as a String or Double, is read as a string; SharedPreferences
        // throws ClassCastException if the key was stored with another type.
        return prefs.getString(key, defValue == null ? null : defValue.toString());
    }

    public void saveData(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A Double is stored as its text, so getData returns it as a String.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, and the new value can be read in this process at
        // once.
        editor.apply();
    }
}
