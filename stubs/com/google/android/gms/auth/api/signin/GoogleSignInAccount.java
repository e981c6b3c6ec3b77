/*
 * Stand-in for Google Sign-In's account. Its id is stable per email; its id token, issued only
 * when one was requested, is base64url JSON claims: iss "google.com", aud the requested web client
 * id, sub the id, and the profile (email only when requested).
 */
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String email, String name, String serverClientId, boolean withEmail) {
        id = Long.toString(UUID.nameUUIDFromBytes(email.toLowerCase().getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits() & Long.MAX_VALUE);
        this.email = withEmail ? email : null;
        displayName = name != null ? name : email.substring(0, email.indexOf('@'));
        if (serverClientId == null) {
            idToken = null;
            return;
        }
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", "google.com");
        claims.put("aud", serverClientId);
        claims.put("sub", id);
        claims.put("email", this.email);
        claims.put("name", displayName);
        claims.put("picture", "https://lh3.googleusercontent.com/a/" + id);
        claims.put("iat", System.currentTimeMillis() / 1000);
        idToken = Base64.encodeToString(new Gson().toJson(claims).getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}
