package com.lantetia.tirisfirebasesdk.module.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lantetia.tirisfirebasesdk.module.login.utils.FireBaseUtil;

/**
 * Opens Google's account chooser and hands its answer to FireBaseUtil, which signs in with the
 * account or, for a guest, links it. SelectLoginUtil starts it with the "type" extra (9001 to log
 * in, 9003 to bind), which is the chooser's request code; FireBaseUtil finishes it at the end.
 */
public class GoogleSignInActivity extends Activity {
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_BIND = 9003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("type", RC_SIGN_IN);
        startActivityForResult(FireBaseUtil.getInstance().getGoogleSignInClient(this).getSignInIntent(), type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN || requestCode == RC_BIND) {
            FireBaseUtil.getInstance().googleSignInAccount(this, data);
        }
    }
}
