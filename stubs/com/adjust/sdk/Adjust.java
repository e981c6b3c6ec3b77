/*
 * Stand-in for the Adjust attribution SDK (an analytics service, not rebuilt here): it keeps the
 * config it is given, writes each call to the log under the tag "Adjust", and answers a tracked
 * event through the config's success listener.
 */
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "onCreate " + adjustConfig.appToken + " " + adjustConfig.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.w(TAG, "trackEvent before onCreate: " + event.eventToken);
            return;
        }
        Log.i(TAG, "trackEvent " + event.eventToken + " revenue " + event.revenue + " " + event.currency);
        if (config.successListener != null) {
            config.successListener.onFinishedEventTrackingSucceeded(new AdjustEventSuccess(event.eventToken));
        }
    }

    public static void setPushToken(String token, Context context) {
        Log.i(TAG, "setPushToken " + token);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }
}
