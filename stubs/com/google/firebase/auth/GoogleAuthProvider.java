package com.google.firebase.auth;
public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) { throw new UnsupportedOperationException("skeleton"); }
}
