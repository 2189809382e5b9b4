/*
 * Stores one authorization string in the private "SESSION" file. The three-argument constructor
 * writes it and getAuthorizationToken reads it back.
 */
package com.lanvaria.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesSession {
    private SharedPreferences sharedPreferences;
    private final String namePreference = "SESSION";
    private final String authorizationToken = "AUTHORIZATION_TOKEN";

    public PreferencesSession(Context context) {
        sharedPreferences = context.getSharedPreferences(namePreference, Context.MODE_PRIVATE);
    }

    public PreferencesSession(Context context, String token, String tokenType) {
        // Stored as "<type> <token>"
        sharedPreferences = context.getSharedPreferences(namePreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // For example, tokenType "Bearer" and token "abc" give "Bearer abc". A null part becomes
        // the text "null", because Java string concatenation converts null that way.
        editor.putString(this.authorizationToken, tokenType + " " + token);
        editor.commit();
    }

    /**
     * Returns the combined string, or "" when nothing is stored or after deleteData(), which means
     * there is no session.
     */
    public String getAuthorizationToken() {
        return sharedPreferences.getString(authorizationToken, "");
    }

    /**
     * Clearing the file removes the token, so later reads get "".
     */
    public void deleteData() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}
