package com.pellalix.utility;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main (UI) thread. */
public final class Scheduler {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Scheduler() {}

    /** Posts the runnable to the main thread's queue, even when called from the main thread. */
    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
