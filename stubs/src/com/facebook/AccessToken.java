// Stand-in for the Facebook Android SDK (com.facebook.AccessToken): the token of the signed-in
// account. It carries that account's profile (read by the stand-in LoginButton from the setting
// file), which GraphRequest.newMeRequest answers with.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {

    /**
     * Memory only here; the SDK caches the current token across app restarts.
     */
    private static AccessToken current;

    private final String userId;
    final JSONObject profile;

    public AccessToken(String userId, JSONObject profile) {
        this.userId = userId;
        this.profile = profile;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
