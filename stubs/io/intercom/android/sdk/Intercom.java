// Stand-in for the Intercom SDK: keeps the registered user and its attributes in memory, logs
// events, and has no push messages or launcher to show.
package io.intercom.android.sdk;

import android.util.Log;
import android.view.View;

import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.Map;

public class Intercom {
    public static final int GONE = View.GONE;
    private static final Intercom client = new Intercom();

    private Registration registration;
    private final Map<String, Object> attributes = new HashMap<>();

    public static Intercom client() {
        return client;
    }

    public void handlePushMessage() {
    }

    public void setLauncherVisibility(int visibility) {
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
    }

    public void updateUser(UserAttributes userAttributes) {
        attributes.putAll(userAttributes.attributes);
    }

    public void logEvent(String eventName, Map<String, ?> metaData) {
        Log.i("Intercom", eventName + " " + metaData);
    }

    public void logout() {
        registration = null;
        attributes.clear();
    }
}
