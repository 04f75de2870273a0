/*
 * Eagerly created process-wide singleton that hands out one shared VideoPlayer and logs reward
 * payloads.
 */
package com.obrorio.android.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

public final class OfferManager {
    private static final OfferManager instance = new OfferManager();
    private final VideoPlayer videoPlayer = new VideoPlayer();

    public static OfferManager getInstance() {
        return instance;
    }

    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    // The ad service credits the rewards on the server; the app is only told of them
    public void handleRewards(JSONObject rewards) {
        Log.i("OfferManager", "rewards: " + rewards);
    }

    public static final class VideoPlayer {
        public void play(String url, Context context, boolean newTask) {
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*");
            if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
