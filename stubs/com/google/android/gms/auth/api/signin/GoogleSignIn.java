package com.google.android.gms.auth.api.signin;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
public class GoogleSignIn {
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) { throw new UnsupportedOperationException("skeleton"); }
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) { throw new UnsupportedOperationException("skeleton"); }
}
