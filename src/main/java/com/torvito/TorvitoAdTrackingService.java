package com.torvito;

import android.app.IntentService;
import android.content.Intent;

public class TorvitoAdTrackingService extends IntentService {
    public interface Listener {
        void onTorvitoComplete(String result);

        void onTorvitoError(String message);
    }

    public TorvitoAdTrackingService() {
        super("TorvitoAdTrackingService");
    }

    public static void setServiceListener(Listener listener) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
