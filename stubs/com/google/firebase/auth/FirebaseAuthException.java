/* Stand-in for Firebase Auth's exception: why a sign-in or link failed, with Firebase's error code. */
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String errorCode;

    FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
