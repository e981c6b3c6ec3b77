package com.pellalix;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the events of MainActivity that it was given to through
 * MainActivity.ListenActivityEvents; every method does nothing until overridden.
 */
public abstract class IActivityListener {

    /** @return true when the key is consumed */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onBackPressed() {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onNewIntent(Intent intent) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
