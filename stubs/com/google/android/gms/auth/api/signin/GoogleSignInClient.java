/*
 * Stand-in for Google Sign-In's client. Its sign-in intent asks for Play services' account
 * chooser, which is not rebuilt here: whoever plays the chooser answers RESULT_OK with the request
 * intent plus the chosen account's GoogleSignIn.EXTRA_EMAIL (and optionally EXTRA_NAME), or
 * RESULT_CANCELED.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_CLIENT_ID = "server_client_id";
    static final String EXTRA_REQUEST_EMAIL = "request_email";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra(EXTRA_CLIENT_ID, options.serverClientId)
                .putExtra(EXTRA_REQUEST_EMAIL, options.email);
    }

    /** No account is remembered here, so signing out has nothing to forget. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
