package com.facebook.login;
public class LoginManager {
    public static LoginManager getInstance() { throw new UnsupportedOperationException("skeleton"); }
    public void logOut() { throw new UnsupportedOperationException("skeleton"); }
}
