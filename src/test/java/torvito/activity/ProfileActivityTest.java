/*
 * Robolectric tests of ProfileActivity against the local AppServer. setUp starts the server, logs
 * in fb-1001 and fetches the profile, so the cache is filled before the screen opens. start()
 * builds the screen and drains the activities it starts, so later checks see only new ones. The
 * tests cover deep-link extras, launching and reporting apps, a bare cached profile, a delayed
 * tracking link, promotions, the back-press and overlay-permission flow, locker settings and the
 * install receiver.
 */
package torvito.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.moolocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import moo.locker.LockerHelper;
import moo.locker.LockerManager;
import torvito.TestSupport;
import torvito.backend.ProfileBackend;
import torvito.core.Config;
import torvito.server.AppServer;
import torvito.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private AppServer server;
    private ProfileActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.login("fb-1001");
        // A null bundle fetches the profile without a Facebook token.
        new ProfileBackend(null).getProfile(null);
    }

    private void start() {
        activity = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup().get();
        TestSupport.idle();
        // The empty body only drains the queue of started activities.
        while (next() != null) {
        }
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertStarted(Class<? extends Activity> screen, String key, String value) {
        Intent started = next();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(value, started.getStringExtra(key));
    }

    private void open(String key, String value) {
        activity.onNewIntent(new Intent().putExtra(key, value).putExtra("other_url", "http://" + value));
    }

    private boolean reported(String pack, String type) throws InterruptedException {
        String launch = "{\"package\":\"" + pack + "\",\"type\":\"" + type + "\"}";
        // Polls the member's launches up to 50 times with 100 ms sleeps, about five seconds, then
        // checks once more. A launch reads like {"package":"com.example.game","type":"5"}.
        for (int i = 0; i < 50 && !String.valueOf(server.member("fb-1001").get("launches")).contains(launch); i++) {
            Thread.sleep(100);
        }
        return String.valueOf(server.member("fb-1001").get("launches")).contains(launch);
    }

    @Test
    public void deepLinksStartWhatTheyName() throws InterruptedException {
        start();
        Intent ad = new Intent().putExtra("lockscreen_ad", "{\"url\":\"http://ad\"}");
        activity.onNewIntent(ad);
        // The ad's url becomes tracking_url, and the extra is removed from the incoming intent.
        assertStarted(WebviewActivity.class, "tracking_url", "http://ad");
        assertFalse(ad.hasExtra("lockscreen_ad"));
        open("profile.viewpager.page", "gigs");
        assertStarted(GigsActivity.class, "other_url", "http://gigs");
        // gigs starts GigsActivity, while the selected page stays "offer".
        assertEquals("offer", ProfileActivity.selectedPage);
        open("profile.viewpager.page", "luckyDraw");
        assertStarted(LuckyDrawActivity.class, "other_url", "http://luckyDraw");
        open("profile.viewpager.page", "redeem");
        assertStarted(WebviewActivity.class, "webview.type.page", "redeem.type.page");
        open("other", "other");
        assertStarted(WebviewActivity.class, "other_url", "http://other");
        // faq only selects its page. app.usage.permission selects profile.history and turns usage
        // tracking on.
        activity.onNewIntent(new Intent().putExtra("profile.viewpager.page", "faq"));
        assertEquals("faq", ProfileActivity.selectedPage);
        activity.onNewIntent(new Intent().putExtra("app.usage.permission", true));
        assertEquals("profile.history", ProfileActivity.selectedPage);
        assertTrue(new SharedPreferencesUtil(activity).getBoolean("app_usage_tracking", false));
        for (String flag : new String[]{"profile.history", "profile.invite", "profile.redeem"}) {
            activity.onNewIntent(new Intent().putExtra(flag, true));
        }
        assertTrue(ProfileActivity.openedFromHistory && ProfileActivity.openedFromInvite && ProfileActivity.openedFromRedeem);
    }

    @Test
    public void packageLinkLaunchesTheAppAndReportsItOnce() throws InterruptedException {
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher filter on a registered activity gives the test package a launch intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(game, launcher);
        activity = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("package", "com.example.game")).setup().get();
        assertEquals(game, next().getComponent());
        assertTrue(reported("com.example.game", "5"));
        Thread.sleep(500);
        // One occurrence splits the launches text into two pieces; a second report would make
        // three.
        assertEquals(2, String.valueOf(server.member("fb-1001").get("launches")).split("com.example.game").length);
    }

    @Test
    public void cachedProfileWithoutItsFieldsStillOpens() {
        ProfileBackend.clear();
        // A stored profile of "{}" has none of its fields, and opening the screen must still not
        // finish it.
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).putString("profile_cache", "{}");
        start();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void trackingUrlOpensAfterOneSecond() {
        start();
        activity.onNewIntent(new Intent().putExtra("tracking_url", "http://track"));
        // Nothing has started at 900 ms; the next 100 ms reaches the one-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertStarted(WebviewActivity.class, "tracking_url", "http://track");
    }

    @Test
    public void packageWithoutLaunchIntentShowsNotFound() {
        start();
        activity.onNewIntent(new Intent().putExtra("package", "com.example.none"));
        TestSupport.idle();
        assertNull(next());
        assertEquals("App not found", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void promotionPageOpensOnResume() {
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).putString("promotion", "double_coin");
        activity = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup().get();
        assertStarted(WebviewActivity.class, "promotion_type", "double_coin");
        // Once shown, the promotion key is reset to an empty string.
        assertEquals("", new SharedPreferencesUtil(activity).getString("promotion", null));
    }

    @Test
    public void backPressPopsTheBackStackFirst() {
        start();
        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "x").addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        // A fragment on the back stack is popped first, with nothing finished or started.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
        assertNull(next());
    }

    @Test
    public void backPressAsksForTheLockerPermissionThenLeaves() {
        start();
        activity.onBackPressed();
        int request = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // With no overlay permission, the first back press opens the overlay settings for a result
        // and keeps the screen open.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next().getAction());
        assertFalse(activity.isFinishing());
        ShadowSettings.setCanDrawOverlays(true);
        // RESULT_CANCELED does not matter, since the permission itself is checked. The locker is
        // enabled, and the next back press finishes.
        activity.onActivityResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(LockerManager.isEnabled(activity));
        activity.onBackPressed();
        assertNull(next());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedLockerPermissionClosesTheProfile() {
        start();
        activity.onBackPressed();
        // canDrawOverlays is false by default, so this result turns the locker off and closes the
        // profile.
        activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, 0, null);
        assertFalse(LockerManager.isEnabled(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPressOpensTheInvitePromotionByCoins() {
        ShadowSettings.setCanDrawOverlays(true);
        start();
        String[][] members = {{"fb-1001", "invite"}, {"fb-new-earn", "no_earn"}, {"fb-new-double", "double_coin"}};
        for (String[] member : members) {
            // Resetting the invite timestamp lets each back press show a promotion again. Each
            // member is logged in, given its double_coin flag and fetched again.
            new SharedPreferencesUtil(activity).putInt("pref_promotion_invite_timestamp", 0);
            TestSupport.login(member[0]);
            server.member(member[0]).addProperty("double_coin", member[1].equals("double_coin"));
            new ProfileBackend(null).getProfile(null);
            activity.onBackPressed();
            // The three members lead to invite, no_earn and double_coin in turn.
            assertStarted(WebviewActivity.class, "promotion_type", member[1]);
        }
        activity.onBackPressed();
        assertNull(next());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticeLockerSettingsEnableOrDisableTheLocker() {
        ShadowSettings.setCanDrawOverlays(true);
        start();
        new SharedPreferencesUtil(activity).putBoolean("setting_enable_lockscreen", true);
        // With the permission and the setting on, the locker is enabled and style 2 is stored in
        // the moo_locker preferences.
        activity.applyLockerSettings(2, true);
        assertTrue(LockerManager.isEnabled(activity));
        SharedPreferences locker = activity.getSharedPreferences("moo_locker", 0);
        assertEquals(2, locker.getInt("style", 0));
        ShadowSettings.setCanDrawOverlays(false);
        Config.lockerPromptDisabled = true;
        // try/finally restores the static flag even if the call throws, so later tests see it off.
        try {
            activity.applyLockerSettings(2, true);
        } finally {
            Config.lockerPromptDisabled = false;
        }
        // Without the permission, the locker and its setting are switched off, and the overlay
        // settings screen is still started.
        assertFalse(LockerManager.isEnabled(activity));
        assertFalse(new SharedPreferencesUtil(activity).getBoolean("setting_enable_lockscreen", true));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next().getAction());
        LockerHelper.onLogout(activity);
        // Logout removes the stored style.
        assertFalse(locker.contains("style"));
    }

    @Test
    public void installReceiverReportsAddedAndRemovedPackages() throws InterruptedException {
        start();
        // Added and removed packages are reported as types "1" and "2".
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.new")));
        TestSupport.idle();
        assertTrue(reported("com.example.new", "1") && reported("com.example.new", "2"));
    }
}
