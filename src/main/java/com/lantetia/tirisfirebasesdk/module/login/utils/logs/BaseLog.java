package com.lantetia.tirisfirebasesdk.module.login.utils.logs;

import android.util.Log;

/** Whether the SDK logs at all, and where its lines go. */
public class BaseLog {
    public static boolean isLog;
    protected static final String TAG = "tirisSDK";

    protected static void print(Object msg) {
        if (isLog) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
