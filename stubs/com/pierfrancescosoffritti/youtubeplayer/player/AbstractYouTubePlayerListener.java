// Stand-in for the YouTube player library's AbstractYouTubePlayerListener (com.pierfrancescosoffritti:youtubeplayer);
// the registry serves no version with this API.
package com.pierfrancescosoffritti.youtubeplayer.player;

public abstract class AbstractYouTubePlayerListener {
    public void onReady() {
    }

    public void onStateChange(int state) {
    }

    public void onCurrentSecond(float second) {
    }

    public void onError(int error) {
    }
}
