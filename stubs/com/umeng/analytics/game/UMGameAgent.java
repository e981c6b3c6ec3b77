/*
 * Stand-in for Umeng's game analytics (an analytics service, not rebuilt here): each call is
 * written to the log under the tag "UMGameAgent".
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
    private static final String TAG = "UMGameAgent";

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void onProfileSignIn(String uid) {
        Log.i(TAG, "onProfileSignIn " + uid);
    }

    public static void onProfileSignIn(String provider, String uid) {
        Log.i(TAG, "onProfileSignIn " + provider + " " + uid);
    }

    public static void onProfileSignOff() {
        Log.i(TAG, "onProfileSignOff");
    }

    public static void pay(double money, double coin, int source) {
        Log.i(TAG, "pay " + money + " " + coin + " " + source);
    }
}
