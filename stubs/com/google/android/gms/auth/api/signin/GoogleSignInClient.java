package com.google.android.gms.auth.api.signin;
import com.google.android.gms.tasks.Task;
public class GoogleSignInClient {
    public Task<Void> signOut() { throw new UnsupportedOperationException("skeleton"); }
}
