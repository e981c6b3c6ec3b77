/*
 * Gives the device id that init and login requests send.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.provider.Settings;
import android.text.TextUtils;

import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;

import java.util.UUID;

/** The device's id: ANDROID_ID, or an id made once and kept when the system gives none. */
public class DeviceUtils {
    public static String getuniqueId() {
        return getuniqueIdString();
    }

    public static String getuniqueIdString() {
        String id = Settings.Secure.getString(XCKConfigure.getIntance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // Kept under device_id in the SDK's preferences, so the same random id comes back on every
        // later call until those preferences are cleared.
        id = SharedPreferencesUtil.getString("device_id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SharedPreferencesUtil.putString("device_id", id);
        }
        return id;
    }
}
