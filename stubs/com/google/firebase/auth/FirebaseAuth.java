/*
 * Stand-in for Firebase Auth. The signed-in user and the uid of each account that has signed in
 * or been linked are kept in the app's SharedPreferences ("firebase_auth"), so the current user
 * outlives a restart. An account signs in as the uid it was linked to, else as one that follows
 * from its provider and subject; a guest gets a new random uid. Tasks are complete when returned.
 */
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String CURRENT = "current_user";

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String json = prefs().getString(CURRENT, null);
        return json == null ? null : new Gson().fromJson(json, FirebaseUser.class);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.claims == null) {
            return invalid();
        }
        FirebaseUser user = new FirebaseUser(prefs().getString(credential.account(), uid(credential.account())), false);
        user.setProfile(credential);
        return keep(user, credential, true);
    }

    public Task<AuthResult> signInAnonymously() {
        return keep(new FirebaseUser(uid(UUID.randomUUID().toString()), true), null, true);
    }

    public void signOut() {
        prefs().edit().remove(CURRENT).apply();
    }

    static SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }

    /** A Firebase-like uid (28 characters) that follows from the seed. */
    private static String uid(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
    }

    static Task<AuthResult> invalid() {
        return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                "The supplied auth credential is malformed or has expired."));
    }

    /**
     * Records the uid that the credential's account now signs in as, and stores the user as the
     * current one when it is to become current or already is.
     */
    static Task<AuthResult> keep(FirebaseUser user, AuthCredential credential, boolean makeCurrent) {
        SharedPreferences.Editor edit = prefs().edit();
        if (credential != null) {
            edit.putString(credential.account(), user.getUid());
        }
        FirebaseUser current = INSTANCE.getCurrentUser();
        if (makeCurrent || (current != null && current.getUid().equals(user.getUid()))) {
            edit.putString(CURRENT, new Gson().toJson(user));
        }
        edit.apply();
        return Tasks.forResult(new AuthResult(user));
    }
}
