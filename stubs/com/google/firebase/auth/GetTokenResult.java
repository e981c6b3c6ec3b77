package com.google.firebase.auth;
public class GetTokenResult {
    public String getToken() { throw new UnsupportedOperationException("skeleton"); }
}
