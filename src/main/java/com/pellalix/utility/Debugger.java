/*
 * Static-only logger that writes debug, info and error lines to the platform log under one tag.
 */
package com.pellalix.utility;

import android.util.Log;

/** The engine side's log, under one tag. */
public final class Debugger {
    private static final String TAG = "pellalix";

    private Debugger() {}

    public static void LogD(String msg) {
        // String.valueOf writes a null message as the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void LogI(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void LogE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
