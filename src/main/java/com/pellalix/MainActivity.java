/*
 * Publishes the running activity through a static getter for code that has no Context of its own,
 * hands onCreate to the channel agent singleton, and fans every other lifecycle, key, intent,
 * result and permission event out to the registered IActivityListener objects. The listener list
 * is static and shared by every instance, guarded by its own lock, and each dispatch loops over a
 * copy of it. Lifecycle events reach listeners after super runs; key presses and back presses
 * reach listeners before the default handling.
 */
package com.pellalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pellalix.channelagent.Accessor;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's activity: it hands onCreate to the channel agent and every IActivityListener event
 * to each listener it was given.
 */
public class MainActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the dying instance,
     * so a newer activity created before the old one is destroyed stays current.
     */
    private static MainActivity current;
    /**
     * Static, so a listener registered once keeps receiving events from later instances of the
     * activity.
     */
    private static final List<IActivityListener> listeners = new ArrayList<>();

    /** The running activity, or null before the first onCreate. */
    public static MainActivity Get() {
        return current;
    }

    /**
     * Registering the same listener again is ignored (contains compares with equals), so no
     * listener receives one event twice.
     */
    public static void ListenActivityEvents(IActivityListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * The copy is taken under the lock so the dispatch loops run without holding it; a listener
     * added during a callback receives events from the next one on.
     */
    private static IActivityListener[] listeners() {
        synchronized (listeners) {
            return listeners.toArray(new IActivityListener[0]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the agent's onCreate, so code the agent runs from there already gets this
        // activity from Get().
        current = this;
        Accessor.Singleton().onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        for (IActivityListener listener : listeners()) {
            // |= does not short-circuit, so every listener sees the key even after one consumes
            // it; super runs only when none did, e.g. a listener returning true for volume up
            // makes this return true without super.
            consumed |= listener.onKeyDown(keyCode, event);
        }
        return consumed || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        for (IActivityListener listener : listeners()) {
            listener.onBackPressed();
        }
        // Listeners see the back press before the default handling, which finishes the activity.
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (IActivityListener listener : listeners()) {
            listener.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IActivityListener listener : listeners()) {
            listener.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (IActivityListener listener : listeners()) {
            listener.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (IActivityListener listener : listeners()) {
            listener.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (IActivityListener listener : listeners()) {
            listener.onDestroy();
        }
        if (current == this) {
            current = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (IActivityListener listener : listeners()) {
            listener.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IActivityListener listener : listeners()) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (IActivityListener listener : listeners()) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
