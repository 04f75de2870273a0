// Stand-in for the Facebook login SDK: starts the login screen for a result and answers the
// registered callback from the result that screen returns.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;
    private Collection<String> requested = Collections.emptySet();

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requested = permissions;
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("permissions", permissions.toArray(new String[permissions.size()]));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * This stub clears only the current token, unlike the SDK's logOut, which also clears the
     * current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Called by CallbackManager.onActivityResult; true when the result was a login's. */
    public boolean onActivityResult(CallbackManager from, int requestCode, int resultCode, Intent data) {
        if (from != callbackManager || requestCode != REQUEST_CODE || callback == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
        } else if (data.hasExtra("error")) {
            String message = data.getStringExtra("error");
            callback.onError(data.getBooleanExtra("authorization_error", false)
                    ? new FacebookAuthorizationException(message) : new FacebookException(message));
        } else {
            // This stub builds the token from plain intent extras and fixes its expiry at 60 days
            // from now, unlike the SDK, which takes the expiry from the login's reply.
            AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("id"),
                    data.getStringExtra("name"), data.getStringExtra("email"),
                    permissions(data, "granted_permissions", requested),
                    permissions(data, "declined_permissions", Collections.<String>emptySet()),
                    new Date(System.currentTimeMillis() + TOKEN_LIFETIME));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }

    private static Set<String> permissions(Intent data, String name, Collection<String> fallback) {
        String[] values = data.getStringArrayExtra(name);
        return new HashSet<>(values != null ? Arrays.asList(values) : fallback);
    }
}
