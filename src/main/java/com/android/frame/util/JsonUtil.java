/*
 * Lenient JSON helpers: org.json field readers that swallow every exception and fall back to an
 * empty string or null, plus one shared Gson that writes null fields for object mapping.
 */
package com.android.frame.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class JsonUtil {

    static final Gson GSON = createGson();

    public static String strU(JSONObject obj, String key) {
        return str(obj, key).toUpperCase();
    }

    public static String strL(JSONObject obj, String key) {
        return str(obj, key).toLowerCase();
    }

    /**
     * A missing key, a null obj or any other exception gives an empty string, and other values are
     * trimmed, so strU and strL never receive null.
     */
    public static String str(JSONObject obj, String key) {
        String s = "";
        try {
            String val = obj.getString(key);
            s = TextUtils.isEmpty(val) ? "" : val.trim();
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * defValue is used only when the lenient lookup below returned null.
     */
    public static Integer ival(JSONObject obj, String key, int defValue) {
        Integer ival = ival(obj, key);
        return ival != null ? ival : defValue;
    }

    public static Integer ival(JSONObject obj, String key) {
        Integer ival = null;
        try {
            String val = obj.getString(key);
            // getString coerces numbers, so {"n": 5} gives "5" and then 5; an empty string falls
            // to getInt, which throws and leaves null, and "5.5" fails Integer.valueOf, also
            // giving null.
            ival = TextUtils.isEmpty(val) ? obj.getInt(key) : Integer.valueOf(val);
        } catch (Exception e) {
        }
        return ival;
    }

    public static Gson createGson() {
        return new GsonBuilder().serializeNulls().create();
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String jsonString, Class<T> clazz) {
        return GSON.fromJson(jsonString, clazz);
    }

    public static <T> T fromJson(String jsonStr, Type type) {
        return GSON.fromJson(jsonStr, type);
    }
}
