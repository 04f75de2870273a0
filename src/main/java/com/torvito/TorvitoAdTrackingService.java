/*
 * Runs once per start intent on the IntentService worker thread. Unless the stored RETRY_TRACKING
 * flag is false, it posts to the referral endpoint with no parameters and hands the outcome to the
 * static listener on the main thread. This service only reads the flag and never writes it; the
 * flag defaults to true, so a fresh install reports.
 */
package com.torvito;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.HashMap;

import torvito.core.Http;
import torvito.core.Result;
import torvito.util.SharedPreferencesUtil;

/**
 * Reports the member's referral tracking to the app server once; a failure is tried again on the
 * next start.
 */
public class TorvitoAdTrackingService extends IntentService {
    /**
     * Static, so it outlives the service instance; a result is dropped when no listener is set at
     * delivery time.
     */
    private static Listener listener;

    public interface Listener {
        void onTorvitoComplete(String result);

        void onTorvitoError(String message);
    }

    public TorvitoAdTrackingService() {
        super("TorvitoAdTrackingService");
    }

    public static void setServiceListener(Listener serviceListener) {
        listener = serviceListener;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // false once the listener saw the tracking succeed
        if (!new SharedPreferencesUtil(this).getBoolean("RETRY_TRACKING", true)) {
            return;
        }
        final Result result = Http.post("referral", new HashMap<String, String>(), JsonObject.class);
        // The HTTP call blocks the worker thread; the callback is posted to the main looper, so
        // the listener can update views directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (result.isSuccess()) {
                    listener.onTorvitoComplete(result.getData().toString());
                } else {
                    listener.onTorvitoError(result.getError());
                }
            }
        });
    }
}
