/*
 * Reads and writes string, int and boolean values in one private preferences file. The overloads
 * without a context, and the int methods always, use the context XCKConfigure holds, so it must
 * hold one first.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;

/** The SDK's SharedPreferences; a null context falls back to the configured one. */
public class SharedPreferencesUtil {
    /**
     * The file that every method here reads and writes; DeviceUtils' device_id and InitPresenter's
     * settings share it.
     */
    private static final String NAME = "tiris_sdk";

    private static SharedPreferences prefs(Context context) {
        if (context == null) {
            context = XCKConfigure.getIntance().getContext();
        }
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getString(key, defValue, null);
    }

    public static String getString(String key, String defValue, Context context) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        putString(key, value, null);
    }

    public static void putString(String key, String value, Context context) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs(null).getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs(null).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
