/*
 * Plays a chain of video gigs. A background worker fetches the first gig and the UI controller
 * plays it. Each time the controller reports that a skip is allowed, the worker reports that gig
 * as watched and fetches the next. Results come back by id, so the first gig starts at once while
 * later ones are handed to the controller. A failed fetch only shows a toast, and a stop request
 * finishes the screen.
 */
package torvito.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import torvito.backend.YoutubeBackend;
import torvito.backend.model.YoutubeGigsResponse;
import torvito.common.CustomYoutubeUIController;
import torvito.core.BackgroundWorker;
import torvito.core.Result;

import com.moolocker.R;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;

public class YoutubeActivity extends AppCompatActivity implements CustomYoutubeUIController.Listener, BackgroundWorker.Callbacks {
  /**
   * Ten seconds, in milliseconds, handed to the controller.
   */
  private static final int DELAY_MILLIS = 10000;

  private YouTubePlayer player;
  private CustomYoutubeUIController controller;
  private BackgroundWorker worker;
  private final YoutubeBackend backend = new YoutubeBackend();

  @Override
  protected void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    setContentView(R.layout.activity_youtube);
    player = new YouTubePlayer();
    controller = new CustomYoutubeUIController(this, findViewById(R.id.panel), player, DELAY_MILLIS);
    player.addListener(controller);
    worker = new BackgroundWorker(this);
    worker.execute("youtube.first_gig", null, this);
  }

  @Override
  protected void onDestroy() {
    controller.release();
    player.pause();
    super.onDestroy();
  }

  @Override
  public Result runBackgroundTask(String id, Bundle args) {
    // Null args mean the first fetch, with nothing to report yet; next-gig requests carry the gig
    // id and ts to report first.
    if (args != null) {
      backend.reportWatched(args.getString("gid"), args.getInt("ts"));
    }
    return backend.getGig();
  }

  @Override
  public void onBackendResult(String id, Result result) {
    // The result can arrive after the screen is gone, and touching the controller is then skipped.
    if (isDestroyed()) {
      return;
    }
    if (!result.isSuccess()) {
      onUnavailable();
    } else if (id.equals("youtube.first_gig")) {
      // nothing plays yet, so the first gig starts without waiting for a skip
      controller.startGig((YoutubeGigsResponse) result.getData());
    } else {
      controller.onGigReady((YoutubeGigsResponse) result.getData());
    }
  }

  @Override
  public void onSkipEligible(String gigId, int ts) {
    Bundle args = new Bundle();
    args.putString("gid", gigId);
    args.putInt("ts", ts);
    worker.execute("youtube.next_gig", args, this);
  }

  @Override
  public void onStopRequested() {
    finish();
  }

  @Override
  public void onUnavailable() {
    Toast.makeText(this, R.string.yt_unavailable, Toast.LENGTH_LONG).show();
  }
}
