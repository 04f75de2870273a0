/*
 * Checks that a finished passive video lowers the stored count of videos left, and that a count of
 * zero stays at zero. The test logs in and fetches the notice so it is cached before
 * PassiveVideoActivity starts. It reads the count from shared preferences after each run, and in
 * both runs the screen finishes by itself.
 */
package torvito.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torvito.TestSupport;
import torvito.backend.NoticeBackend;
import torvito.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class PassiveVideoActivityTest {
    @Test
    public void eachCompletedVideoCountsDownTheVideosLeft() {
        TestSupport.startServer();
        TestSupport.login("fb-video-1");
        // Fetches and caches the notice before the screen opens; TestSupport.startServer clears
        // that cache, so without this call the screen would find none.
        new NoticeBackend().getNotice();
        PassiveVideoActivity activity = Robolectric.buildActivity(PassiveVideoActivity.class).setup().get();
        TestSupport.idle();
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        // After one completed video the counter stands at 39, and the screen closes on its own.
        assertEquals(39, prefs.getInt("viedo_watched_left", -1));
        assertTrue(activity.isFinishing());

        // Forces the zero case: a second run must not push the counter below 0.
        prefs.putInt("viedo_watched_left", 0);
        activity = Robolectric.buildActivity(PassiveVideoActivity.class).setup().get();
        TestSupport.idle();
        assertEquals(0, prefs.getInt("viedo_watched_left", -1));
        assertTrue(activity.isFinishing());
    }
}
