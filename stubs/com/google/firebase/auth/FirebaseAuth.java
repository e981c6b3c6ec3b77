package com.google.firebase.auth;
import com.google.android.gms.tasks.Task;
public class FirebaseAuth {
    public static FirebaseAuth getInstance() { throw new UnsupportedOperationException("skeleton"); }
    public FirebaseUser getCurrentUser() { throw new UnsupportedOperationException("skeleton"); }
    public Task<AuthResult> signInWithCredential(AuthCredential credential) { throw new UnsupportedOperationException("skeleton"); }
    public Task<AuthResult> signInAnonymously() { throw new UnsupportedOperationException("skeleton"); }
    public void signOut() { throw new UnsupportedOperationException("skeleton"); }
}
