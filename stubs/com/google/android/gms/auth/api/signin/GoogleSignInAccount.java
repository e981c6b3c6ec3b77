package com.google.android.gms.auth.api.signin;
public class GoogleSignInAccount {
    public String getIdToken() { throw new UnsupportedOperationException("skeleton"); }
}
