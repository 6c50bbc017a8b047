package com.facebook;

/** Stand-in for Facebook's access token: the one that the last login gave is current until logout. */
public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final long expires;

    public AccessToken(String token, String userId, long expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    /**
     * Does nothing here, while the SDK refreshes the current token from the server.
     */
    public static void refreshCurrentAccessTokenAsync() {
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
}
