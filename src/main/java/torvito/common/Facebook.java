/*
 * Wraps the Facebook SDK login in static state. init initialises the SDK and stores the
 * application context, and one shared CallbackManager receives activity results. login registers a
 * callback and starts a read-permission login. On success it fetches the user's profile with a
 * Graph "me" request and turns the profile into a Bundle for the Listener. The callback runs only
 * after activity results are forwarded through onActivityResult. Separate helpers log out, refresh
 * the current access token and check whether the user_link permission was granted.
 */
package torvito.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import torvito.core.Config;
import torvito.core.Logger;
import torvito.core.Result;
import torvito.util.Utils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
    private static Context appContext;
    /**
     * Created when the class loads and shared by every login call; onActivityResult hands results
     * to it.
     */
    private static CallbackManager callbackManager = CallbackManager.Factory.create();

    public interface Listener {
        void onLoginSuccess(Bundle params);

        void onLoginError(Exception ex, String msg);
    }

    public interface AccessTokenListener {
        void onTokenRefreshed(String token);
    }

    public static void init(Context context) {
        FacebookSdk.sdkInitialize(context);
        appContext = context;
    }

    /**
     * Each call registers a fresh callback on the shared LoginManager before starting the login.
     * Success or failure is reported only through listener, and every report is skipped when
     * listener is null.
     */
    public static void login(Activity context, final Listener listener) {
        final LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Logger.info("loginResult.getAccessToken() expires:" + loginResult.getAccessToken().getExpires());

                // A successful login alone does not notify the listener. The profile request below
                // must complete first, and its callback builds the result.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                if (response.getError() != null) {
                                    if (listener != null) {
                                        listener.onLoginError(null, "Error code:" + response.getError().getErrorCode() + "\nError message:" + response.getError().getErrorMessage());
                                    }
                                } else {

                                    try {
                                        final Bundle bundle = new Bundle();
                                        bundle.putString("from", "facebook");

                                        // When Config.overrideId is set, it replaces the profile
                                        // id and the name is left blank.
                                        if (Config.overrideId == null) {
                                            bundle.putString("id", object.getString("id"));
                                        } else {
                                            bundle.putString("id", Config.overrideId);
                                        }

                                        if (Config.overrideId == null) {
                                            bundle.putString("name", object.getString("name"));
                                        } else {
                                            bundle.putString("name", "");
                                        }

                                        if (object.has("email")){
                                            if (Config.overrideEmail == null) {
                                                bundle.putString("email", object.getString("email"));
                                            } else {
                                                bundle.putString("email", Config.overrideEmail);
                                            }
                                        } else {
                                            bundle.putString("email", object.getString("id") + "@facebook.com");
                                        }

                                        // The raw token goes into the bundle here, whereas
                                        // refreshToken encodes it before passing it on.
                                        bundle.putString("access_token", loginResult.getAccessToken().getToken());

                                        if (listener != null) {
                                            listener.onLoginSuccess(bundle);
                                        }

                                    } catch (JSONException e) {
                                        // A missing id or name field in the profile reaches this
                                        // branch, because getString throws JSONException for
                                        // absent keys.
                                        if (listener != null) {
                                            listener.onLoginError(e, "JSONException:" + e.getMessage());
                                        }
                                    }
                                }
                            }
                        });
                final Bundle parameters = new Bundle();
                // These fields decide which keys the callback finds, and email can be absent,
                // which is why the callback checks has("email").
                parameters.putString("fields", "id, name, email, verified");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // A cancelled login notifies no one, so the listener hears nothing in that case.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {

                // An authorization failure while a current token exists logs the user out, so the
                // next attempt starts without that token.
                if (e instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        loginManager.logOut();
                    }
                }

                // An error is passed through with its own message only when the network is up and
                // the message is not one of the three listed connection messages. Every other case
                // is reported as the generic network error. For example,
                // "net::ERR_NAME_NOT_RESOLVED" with a network present still yields the network
                // message.
                if (Utils.isNetworkAvailable() && !e.getMessage().equalsIgnoreCase("CONNECTION_FAILURE: CONNECTION_FAILURE")
                        && !e.getMessage().equalsIgnoreCase("net::ERR_NAME_NOT_RESOLVED")
                        && !e.getMessage().equalsIgnoreCase("Couldn't find the URL.")) {

                    // Error handler of facebook button
                    if (listener != null) {
                        listener.onLoginError(e, "error:" + e.getMessage());
                    }
                    return;

                }

                // handle network error message
                if (listener != null) {
                    listener.onLoginError(null, Result.getMessage(torvito.core.Error.NETWORK));
                }
            }
        });

        // Requests public_profile and email; the result reaches the callback only after the
        // activity forwards it via onActivityResult.
        loginManager.logInWithReadPermissions(context, Arrays.asList("public_profile", "email"));
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without an Intent are dropped before they reach the callback manager.
        if (callbackManager != null && data != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On success the token passes through Utils.encodeToken before reaching the listener. On
     * failure only a log line is written and the listener is not called.
     */
    public static void refreshToken(final Facebook.AccessTokenListener listener) {

        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {

                listener.onTokenRefreshed(Utils.encodeToken(accessToken.getToken()));

            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {
                Logger.info("Accesstoken OnTokenRefreshFailed:" + exception.getMessage());
            }
        });
    }

    /**
     * A declined user_link entry wins over a granted one, and with no current token, or neither
     * set containing it, the result is false. Matching uses contains, so any permission name that
     * contains user_link counts.
     */
    public static boolean hasUserLinkPermission() {
        AccessToken token = AccessToken.getCurrentAccessToken();

        if(token!=null) {
            //Check for declined permission first
            Set<String> declinedPermissions = token.getDeclinedPermissions();
            for(String permission : declinedPermissions) {
                if(permission.contains("user_link")) {
                    return false;
                }
            }

            //Then check for accepted permissions
            Set<String> permissions = token.getPermissions();
            for (String permission : permissions) {
                if (permission.contains("user_link")) {
                    return true;
                }
            }
        }
        return false;
    }

}
