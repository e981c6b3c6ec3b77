package com.google.firebase.auth;
public class AuthResult {
    public FirebaseUser getUser() { throw new UnsupportedOperationException("skeleton"); }
}
