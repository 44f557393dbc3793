/*
 * Wraps one private SharedPreferences file, "qmdg_config", in static getters and setters.
 */
package com.selrivan.qmdgclient.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置，由Application的onCreate初始化
 */
public class PrefUtils {
    private static final String PREF_NAME = "qmdg_config";
    private static SharedPreferences sp;

    /**
     * Must run before any get or put; until then sp is null and those calls throw
     * NullPointerException. Calling it again just replaces the handle.
     */
    public static void init(Context context) {
        sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit writes synchronously on the calling thread, and its success result is discarded.
        sp.edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }
}
