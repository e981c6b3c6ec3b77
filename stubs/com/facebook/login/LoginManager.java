/*
 * Stand-in for Facebook's LoginManager. Facebook's login screen is not rebuilt: it is started for
 * result with REQUEST_CODE, and whoever plays it answers RESULT_OK with EXTRA_NAME (the user; and
 * EXTRA_EMAIL, if the user shares it), RESULT_OK with EXTRA_ERROR, or RESULT_CANCELED. The
 * CallbackManager then hands that to the callback registered here.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** CallbackManagerImpl.RequestCodeOffset.Login. */
    public static final int REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ERROR = "error";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String name = data == null ? null : data.getStringExtra(EXTRA_NAME);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (name == null || name.isEmpty()) {
                callback.onError(new FacebookException(data == null ? "no reply" : data.getStringExtra(EXTRA_ERROR)));
            } else {
                AccessToken token = new AccessToken(name, data.getStringExtra(EXTRA_EMAIL));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
