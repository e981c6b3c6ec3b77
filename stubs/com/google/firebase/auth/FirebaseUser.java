package com.google.firebase.auth;
import com.google.android.gms.tasks.Task;
public class FirebaseUser {
    public String getUid() { throw new UnsupportedOperationException("skeleton"); }
    public String getDisplayName() { throw new UnsupportedOperationException("skeleton"); }
    public String getEmail() { throw new UnsupportedOperationException("skeleton"); }
    public boolean isAnonymous() { throw new UnsupportedOperationException("skeleton"); }
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) { throw new UnsupportedOperationException("skeleton"); }
    public Task<AuthResult> linkWithCredential(AuthCredential credential) { throw new UnsupportedOperationException("skeleton"); }
}
