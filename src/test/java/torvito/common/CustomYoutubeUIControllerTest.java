/*
 * Drives the video skip controller under Robolectric with a themed host that records each listener
 * callback in a shared list, so tests can check both the inflated layout's views and which
 * callbacks fired. Setup builds the controller on a player, adds it as that player's listener,
 * starts a first gig with a three-second minimum watch time and advances the main looper one
 * second before each test. The tests then feed current-second, state-change, ready-gig and error
 * events straight to the controller and read back the skip button, the progress bar and the stored
 * auto-skip preference.
 */
package torvito.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.moolocker.R;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torvito.backend.model.YoutubeGigsResponse;
import torvito.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class CustomYoutubeUIControllerTest {
    /**
     * Holds one entry per listener callback: "gigId@ts" for a skip report, otherwise "stop" or
     * "unavailable". JUnit makes a new test instance for each test method, so the list starts
     * empty in every test.
     */
    private final List<String> calls = new ArrayList<>();
    private Host host;
    private View root;
    private CustomYoutubeUIController controller;

    /**
     * Inner rather than static so its callbacks can append to calls; it serves as the Context for
     * inflation and preferences and as the controller's listener.
     */
    class Host extends ContextThemeWrapper implements CustomYoutubeUIController.Listener {
        Host() {
            // Wraps the Robolectric application in the app theme so the layout's themed widgets
            // inflate.
            super(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        }

        public void onSkipEligible(String gigId, int ts) {
            calls.add(gigId + "@" + ts);
        }

        public void onStopRequested() {
            calls.add("stop");
        }

        public void onUnavailable() {
            calls.add("unavailable");
        }
    }

    @Before
    public void playFirstGig() {
        host = new Host();
        root = LayoutInflater.from(host).inflate(R.layout.activity_youtube, null);
        YouTubePlayer player = new YouTubePlayer();
        controller = new CustomYoutubeUIController(host, root, player, 1000);
        // Tests later call the listener methods on the controller directly instead of driving them
        // through the player.
        player.addListener(controller);
        controller.startGig(gig("g1", true));
        // Lets delayed work that startGig posted on the main looper run before each test body.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * Every gig has ts 7 and a minimum watch time of 3, with the video id built from gid, so
     * gig("g1", true) is reported as "g1@7"; success false builds a failed gig.
     */
    private static YoutubeGigsResponse gig(String gid, boolean success) {
        YoutubeGigsResponse gig = new YoutubeGigsResponse();
        gig.success = success;
        gig.gid = gid;
        gig.ts = 7;
        gig.video_info = new YoutubeGigsResponse.VideoInfo();
        gig.video_info.id = "vid-" + gid;
        gig.video_info.min_watch_time = 3;
        return gig;
    }

    private View view(int id) {
        return root.findViewById(id);
    }

    /**
     * A visible progress bar is the sign that a gig has started playing.
     */
    private boolean started() {
        return view(R.id.progress_bar).getVisibility() == View.VISIBLE;
    }

    private Button skip() {
        return (Button) view(R.id.skip_button);
    }

    @Test
    public void countsDownAndReportsOnceWhenTheMinimumSecondIsReached() {
        // The countdown starts at the full minimum of 3 and at second 2.4 shows 1, so the
        // remaining 0.6 second is rounded up. Passing 3.6 and then 4 must report only once, after
        // which the button is hidden.
        assertEquals("Skip in 3", skip().getText().toString());
        controller.onCurrentSecond(2.4f);
        assertEquals("Skip in 1", skip().getText().toString());
        assertTrue(calls.isEmpty());
        controller.onCurrentSecond(3.6f);
        controller.onCurrentSecond(4f);
        assertEquals(Arrays.asList("g1@7"), calls);
        assertEquals(View.GONE, skip().getVisibility());
    }

    @Test
    public void readyGigWaitsForTheSkipButton() {
        // A successful ready gig switches the label to "Skip" without starting playback; only the
        // click starts it.
        controller.onGigReady(gig("g2", true));
        assertEquals("Skip", skip().getText().toString());
        assertFalse(started());
        skip().performClick();
        assertTrue(started());
    }

    @Test
    public void readyGigStartsWhenTheVideoEnds() {
        controller.onGigReady(gig("g2", true));
        // State code 0 here must start the waiting gig without any click.
        controller.onStateChange(0);
        assertTrue(started());
    }

    @Test
    public void autoSkipStartsAReadyGigAtOnceAndIsKept() {
        ((SwitchCompat) view(R.id.yt_auto_skip)).setChecked(true);
        // Reading with default false proves that toggling the switch wrote true under this key.
        assertTrue(new SharedPreferencesUtil(host).getBoolean("yt_is_auto_skip", false));
        controller.onGigReady(gig("g2", true));
        assertTrue(started());
    }

    @Test
    public void failedGigAndPlayerErrorAreUnavailable() {
        // The failed ready gig with its skip click and the player error together must yield
        // exactly two unavailable entries and nothing else.
        controller.onGigReady(gig("g2", false));
        skip().performClick();
        controller.onError(2);
        assertEquals(Arrays.asList("unavailable", "unavailable"), calls);
    }
}
