/* Stand-in for Google Sign-In's entry point: makes clients and reads the chooser's answer. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_NAME = "name";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    public static final int SIGN_IN_CANCELLED = 12501;

    /**
     * The context is ignored here; Google's client is built with it.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The chosen account, or ApiException when the chooser named none (cancelled). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null || !email.contains("@")) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "sign in cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, data.getStringExtra(EXTRA_NAME),
                data.getStringExtra(GoogleSignInClient.EXTRA_CLIENT_ID),
                data.getBooleanExtra(GoogleSignInClient.EXTRA_REQUEST_EMAIL, false)));
    }
}
