/*
 * Stand-in for Firebase Auth's AuthCredential: a provider's token. The Google and Facebook
 * stand-ins issue their tokens as base64url JSON claims ("iss" names the provider, "sub" the
 * account; "name", "email" and "picture" give the profile), which this reads back. A token that
 * does not decode, names another provider or has no subject is invalid; a Google id token must
 * also be meant for the app's web client id (the string resource default_web_client_id).
 */
package com.google.firebase.auth;

import android.content.Context;
import android.util.Base64;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

public class AuthCredential {
    private final String provider;
    /** The token's claims, or null when the token is not a valid one of this provider. */
    final JsonObject claims;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.claims = read(provider, token);
    }

    public String getProvider() {
        return provider;
    }

    /** Names the account behind the credential, the same for every token of that account. */
    String account() {
        return provider + ":" + claim("sub");
    }

    String claim(String name) {
        JsonElement value = claims.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject read(String provider, String token) {
        JsonObject claims;
        try {
            String json = new String(Base64.decode(token, Base64.URL_SAFE), StandardCharsets.UTF_8);
            claims = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        if (!claims.has("sub") || !claims.has("iss") || !provider.equals(claims.get("iss").getAsString())) {
            return null;
        }
        if (GoogleAuthProvider.PROVIDER_ID.equals(provider)) {
            Context app = FirebaseApp.getInstance().getApplicationContext();
            int id = app.getResources().getIdentifier("default_web_client_id", "string", app.getPackageName());
            if (id == 0 || !claims.has("aud") || !app.getString(id).equals(claims.get("aud").getAsString())) {
                return null;
            }
        }
        return claims;
    }
}
