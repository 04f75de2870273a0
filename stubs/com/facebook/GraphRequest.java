// Stand-in for the Facebook SDK: the Graph "me" request, answered from the current token's own user.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * This stub answers locally on the main looper, unlike the SDK, which sends the request to the
     * Graph API.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A token that was logged out or replaced is no longer valid.
                if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError(190, "Invalid OAuth access token")));
                } else {
                    callback.onCompleted(me(), new GraphResponse(null));
                }
            }
        });
    }

    private JSONObject me() {
        // Without a fields parameter, this stub returns id, name and email, while the Graph API's
        // default for me gives only id and name.
        List<String> fields = Arrays.asList(parameters.getString("fields", "id,name,email").split("\\s*,\\s*"));
        JSONObject object = new JSONObject();
        try {
            if (fields.contains("id")) {
                object.put("id", accessToken.userId);
            }
            if (fields.contains("name")) {
                object.put("name", accessToken.name);
            }
            if (fields.contains("email") && accessToken.email != null) {
                object.put("email", accessToken.email);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }
}
