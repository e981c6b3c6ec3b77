package com.google.android.gms.auth.api.signin;
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = null;
    public static final class Builder {
        public Builder(GoogleSignInOptions options) { throw new UnsupportedOperationException("skeleton"); }
        public Builder requestIdToken(String clientId) { throw new UnsupportedOperationException("skeleton"); }
        public Builder requestEmail() { throw new UnsupportedOperationException("skeleton"); }
        public GoogleSignInOptions build() { throw new UnsupportedOperationException("skeleton"); }
    }
}
