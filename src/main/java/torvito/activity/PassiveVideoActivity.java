/*
 * Loads one rewarded video and shows it as soon as it loads. When it completes, the activity
 * writes the lowered count of videos left to shared preferences and finishes. Before loading it
 * checks that count and leaves at once with a toast when none remain. The activity is the ad
 * listener from creation until onDestroy clears it.
 */
package torvito.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.moolocker.R;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

import torvito.backend.NoticeBackend;
import torvito.core.Config;
import torvito.util.SharedPreferencesUtil;

/**
 * Plays one rewarded video; each completed video counts down the videos left.
 */
public class PassiveVideoActivity extends AppCompatActivity implements MoPubRewardedVideoListener {
  private SharedPreferencesUtil prefs;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    prefs = new SharedPreferencesUtil(this);
    if (videosLeft() <= 0) {
      Toast.makeText(this, R.string.video_none_left, Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    MoPubRewardedVideos.setRewardedVideoListener(this);
    MoPubRewardedVideos.loadRewardedVideo(Config.MOPUB_AD_UNIT_ID);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    MoPubRewardedVideos.setRewardedVideoListener(null);
  }

  @Override
  public void onRewardedVideoLoadSuccess(String adUnitId) {
    MoPubRewardedVideos.showRewardedVideo(adUnitId);
  }

  @Override
  public void onRewardedVideoCompleted(Set<String> adUnitIds) {
    // Reads the count again before lowering it; e.g. with nothing stored and a limit of 3, this
    // stores 2.
    prefs.putInt("viedo_watched_left", videosLeft() - 1);
    finish();
  }

  private int videosLeft() {
    return prefs.getInt("viedo_watched_left", NoticeBackend.getCached().video.limit);
  }
}
