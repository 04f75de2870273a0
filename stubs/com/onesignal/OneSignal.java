// Stand-in for the OneSignal SDK: keeps the subscription and tags in memory and gives this
// process one generated player id.
package com.onesignal;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OneSignal {
    private static final String playerId = UUID.randomUUID().toString();
    private static final Map<String, String> tags = new HashMap<>();
    private static boolean subscribed;

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void idsAvailable(final IdsAvailableHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(playerId, null);
            }
        });
    }
}
