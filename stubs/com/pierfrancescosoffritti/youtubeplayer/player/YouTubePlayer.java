// Stand-in for the YouTube player library's YouTubePlayer (com.pierfrancescosoffritti:youtubeplayer), which plays
// videos from YouTube's service. This one plays no picture: a loaded video runs for videoSeconds and reports
// its states (1 playing, 0 ended) and its current second to the listeners once a second on the main looper.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {
    public static int videoSeconds = 60;

    private final List<AbstractYouTubePlayerListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float second;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            second++;
            for (AbstractYouTubePlayerListener listener : listeners) {
                listener.onCurrentSecond(second);
            }
            if (second >= videoSeconds) {
                for (AbstractYouTubePlayerListener listener : listeners) {
                    listener.onStateChange(0);
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void addListener(AbstractYouTubePlayerListener listener) {
        listeners.add(listener);
        listener.onReady();
    }

    public void loadVideo(String videoId, float startSeconds) {
        handler.removeCallbacks(tick);
        if (videoId == null || videoId.isEmpty()) {
            // 2: invalid parameter, as the service answers a request without a video
            for (AbstractYouTubePlayerListener listener : listeners) {
                listener.onError(2);
            }
            return;
        }
        second = startSeconds;
        for (AbstractYouTubePlayerListener listener : listeners) {
            listener.onStateChange(1);
            listener.onCurrentSecond(second);
        }
        handler.postDelayed(tick, 1000);
    }

    public void pause() {
        handler.removeCallbacks(tick);
    }
}
