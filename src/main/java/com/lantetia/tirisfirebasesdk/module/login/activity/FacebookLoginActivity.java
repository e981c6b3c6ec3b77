package com.lantetia.tirisfirebasesdk.module.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lantetia.tirisfirebasesdk.module.login.utils.FireBaseUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

import java.util.Arrays;

/**
 * Opens Facebook's login screen and hands the access token to FireBaseUtil, which signs in with it
 * or, for a guest (SelectLoginUtil's "type" 9003), links it; FireBaseUtil finishes it at the end.
 * Facebook's results come back through FireBaseUtil's shared CallbackManager.
 */
public class FacebookLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GCLogger.debug("facebook type = " + getIntent().getIntExtra("type", 9001));
        LoginManager.getInstance().registerCallback(FireBaseUtil.getInstance().getCallbackManager(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        FireBaseUtil.getInstance().handleFacebookAccessToken(FacebookLoginActivity.this,
                                result.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                        failed("cancelled");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        failed(error.getMessage());
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FireBaseUtil.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /** No token came back: reported as a failed sign-in. */
    private void failed(String why) {
        GCLogger.debug("facebook login failed: " + why);
        FireBaseUtil.getInstance().callErorr(this);
        finish();
    }
}
