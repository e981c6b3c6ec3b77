/*
 * Stand-in for Firebase Auth's FirebaseUser: plain fields only, kept as JSON by FirebaseAuth. The
 * SDK reads the photo url after a Gson round trip at zzti.zzkc, where Firebase's obfuscated class
 * has it, so that is where it lives here (zzti is never null).
 */
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;

public class FirebaseUser {
    private String uid;
    private boolean anonymous;
    private String displayName;
    private String email;
    private Profile zzti = new Profile();

    static final class Profile {
        /** The photo url. */
        String zzkc;
    }

    /** For Gson. */
    FirebaseUser() {
    }

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    void setProfile(AuthCredential credential) {
        displayName = credential.claim("name");
        email = credential.claim("email");
        zzti.zzkc = credential.claim("picture");
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /** A fresh id token, which the SDK server reads as base64url("uid:issuedAtMillis"). */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String token = uid + ":" + System.currentTimeMillis();
        return Tasks.forResult(new GetTokenResult(Base64.encodeToString(
                token.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP)));
    }

    /**
     * Adds the credential's account to this user: the uid stays, the user is no longer anonymous
     * and takes the account's profile. Fails for an invalid credential or for an account that
     * already belongs to another uid.
     */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (credential.claims == null) {
            return FirebaseAuth.invalid();
        }
        if (!uid.equals(FirebaseAuth.prefs().getString(credential.account(), uid))) {
            return Tasks.forException(new FirebaseAuthException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This credential is already associated with a different user account."));
        }
        anonymous = false;
        setProfile(credential);
        return FirebaseAuth.keep(this, credential, false);
    }
}
