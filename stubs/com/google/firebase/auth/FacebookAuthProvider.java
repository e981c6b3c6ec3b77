package com.google.firebase.auth;
public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) { throw new UnsupportedOperationException("skeleton"); }
}
