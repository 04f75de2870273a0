// Stand-in for the Facebook SDK: the login's token with its user, permissions and expiry, kept in memory.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    final String userId;
    final String name;
    final String email;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final Date expires;

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    public AccessToken(String token, String userId, String name, String email,
            Set<String> permissions, Set<String> declinedPermissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.permissions = permissions;
        this.declinedPermissions = declinedPermissions;
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * This stub keeps the token only in memory, unlike the SDK, which also saves the current
     * token.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /**
     * This stub hands back the same token unchanged, with no request, unlike the SDK, which asks
     * Facebook for a refreshed token.
     */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        final AccessToken token = current;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    callback.OnTokenRefreshed(token);
                } else {
                    callback.OnTokenRefreshFailed(new FacebookException("No current access token"));
                }
            }
        });
    }
}
