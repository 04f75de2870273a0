/*
 * Checks YoutubeActivity against the local server using the main looper's clock. Each test logs in
 * a member with a new id, so the server's watched list starts empty. open() builds the screen and
 * lets the gig request finish; wait() advances the looper clock by whole seconds. The tests cover
 * the first gig's delay, countdown and report, closing with stop, the case where nothing is left
 * to watch, and leaving before the delayed load runs.
 */
package torvito.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.moolocker.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import torvito.TestSupport;
import torvito.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class YoutubeActivityTest {
    private AppServer server;
    private String member;
    private ActivityController<YoutubeActivity> screen;

    @Before
    public void newMember() {
        server = TestSupport.startServer();
        // The nanoTime suffix keeps every test's member id distinct.
        member = "fb-yt-" + System.nanoTime();
        TestSupport.login(member);
    }

    private YoutubeActivity open() {
        screen = Robolectric.buildActivity(YoutubeActivity.class).setup();
        TestSupport.idle();
        return screen.get();
    }

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void firstGigPlaysAfterTheDelayAndIsReportedAtItsMinimumTime() {
        YoutubeActivity activity = open();
        Button skip = (Button) activity.findViewById(R.id.skip_button);
        // At 9 seconds the progress bar is still up; the gig appears only once 10 seconds have
        // passed.
        wait(9);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        wait(1);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("Skip in 5", skip.getText().toString());
        wait(4);
        // Four seconds into the 5-second countdown, skip is still disabled and the server has
        // recorded nothing.
        assertFalse(skip.isEnabled());
        assertEquals(0, server.member(member).getAsJsonArray("watched").size());
        wait(2);
        // The report is sent in the background, so it is awaited before the server is read.
        TestSupport.idle();
        assertEquals("[\"vid-a1\"]", server.member(member).getAsJsonArray("watched").toString());
        assertEquals("Skip", skip.getText().toString());
        assertTrue(skip.isEnabled());
    }

    @Test
    public void stopCloses() {
        YoutubeActivity activity = open();
        activity.findViewById(R.id.stop_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noGigLeftShowsUnavailable() {
        JsonArray watched = new JsonArray();
        watched.add("vid-a1");
        watched.add("vid-b2");
        // Marks both of the server's videos as watched so no gig is left for this member.
        server.member(member).add("watched", watched);
        open();
        assertEquals(screen.get().getString(R.string.yt_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingCancelsThePendingLoad() {
        YoutubeActivity activity = open();
        // Destroys the screen before the 10-second load would run.
        screen.pause().stop().destroy();
        wait(11);
        // Eleven seconds later the screen still shows its loading state, which shows the delayed
        // load was dropped.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.skip_button).getVisibility());
    }
}
