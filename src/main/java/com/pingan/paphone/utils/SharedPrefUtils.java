/*
 * Writes or reads one key in a named private SharedPreferences file, choosing the typed accessor
 * from the runtime class of the value or default. Both methods open the file by name on each call,
 * so the same fileName must be used for writing and reading.
 */
package com.pingan.paphone.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，值的类型由默认值/写入值决定
 */
public class SharedPrefUtils {

	public static void setValue(Context context, String fileName, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		// A value of any other type, or null, writes nothing, but commit still runs.
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		}
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	public static Object getValue(Context context, String fileName, String key, Object defValue) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// The default picks the type. For example, a default of 0 returns an Integer, and a key
		// stored as another type makes SharedPreferences throw ClassCastException.
		if (defValue instanceof String) {
			return sp.getString(key, (String) defValue);
		} else if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Long) {
			return sp.getLong(key, (Long) defValue);
		} else if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Float) {
			return sp.getFloat(key, (Float) defValue);
		}
		// A default of any other type, or null, comes back unchanged without reading the file.
		return defValue;
	}
}
