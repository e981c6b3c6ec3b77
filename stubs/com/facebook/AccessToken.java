/*
 * Stand-in for Facebook's AccessToken, issued for the user that Facebook's login screen returned:
 * the user id is stable per name, and the token is base64url JSON claims (iss "facebook.com", sub
 * the user id, the profile) that the Firebase stand-in reads. The current token is kept until
 * LoginManager.logOut().
 */
package com.facebook;

import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class AccessToken {
    private static AccessToken current;

    private final String userId;
    private final String token;

    public AccessToken(String name, String email) {
        userId = Long.toString(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits() & Long.MAX_VALUE);
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", "facebook.com");
        claims.put("sub", userId);
        claims.put("name", name);
        claims.put("email", email);
        claims.put("picture", "https://graph.facebook.com/" + userId + "/picture");
        claims.put("iat", System.currentTimeMillis() / 1000);
        token = Base64.encodeToString(new Gson().toJson(claims).getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
