// Stand-in for MoPub rewarded videos: no network and no video; loading succeeds and showing
// completes the video, each reported to the listener on the main looper.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener videoListener) {
        listener = videoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    public static void showRewardedVideo(final String adUnitId) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId));
            }
        });
    }

    private static void post(final Runnable report) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    report.run();
                }
            }
        });
    }
}
