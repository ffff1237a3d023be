/*
 * Singleton over the app's default SharedPreferences for string and boolean values. open builds it
 * on the first call with the context it receives, and contexts passed later are ignored.
 */
package com.android.frame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class XmlDb {

    private SharedPreferences pref;
    private static XmlDb sPrefs;

    private XmlDb(Context ctx) {
        pref = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static XmlDb open(Context ctx) {
        if (sPrefs == null)
            sPrefs = new XmlDb(ctx);
        return sPrefs;
    }

    public boolean save(String key, String val) {
        // commit writes synchronously and returns whether the write succeeded.
        return pref.edit().putString(key, val).commit();
    }

    public boolean save(String key, boolean val) {
        return pref.edit().putBoolean(key, val).commit();
    }

    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }


    /**
     * A missing key reads as an empty string here, and as false in getBoolean.
     */
    public String get(String key) {
        return pref.getString(key, "");
    }

    public String get(String key, String defVal) {
        return pref.getString(key, defVal);
    }
}
