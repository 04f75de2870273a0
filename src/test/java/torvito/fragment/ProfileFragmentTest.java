/*
 * Exercises the profile screen under Robolectric against a local test server: setup starts the
 * server, logs a member in and clears static profile state, and each test builds ProfileActivity
 * through start(), which also drains pending work. Tests change server data, preferences,
 * Config.apiUrl or static flags on ProfileActivity around that call, then check tabs, dialogs,
 * snackbars and the intents the activity starts. tearDown tears down whichever controller the
 * latest start() created, so every test has to call start() at least once.
 */
package torvito.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.moolocker.R;
import com.torvito.TorvitoAdTrackingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Calendar;

import moo.locker.LockerManager;
import torvito.TestSupport;
import torvito.activity.ProfileActivity;
import torvito.adapter.ProfileAdapter;
import torvito.backend.Link;
import torvito.backend.ProfileBackend;
import torvito.core.Config;
import torvito.server.AppServer;
import torvito.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    /**
     * Used as Config.apiUrl to make requests fail; tests restore the real value right after the
     * call that must fail so later requests succeed.
     */
    private static final String DOWN = "http://127.0.0.1:1/";
    private AppServer server;
    private ActivityController<ProfileActivity> controller;
    private ProfileActivity activity;
    private SharedPreferencesUtil prefs;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.login("fb-1001");
        // Profile state is reached through static calls and would otherwise carry over from an
        // earlier test.
        ProfileBackend.clear();
        prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Throws if controller was never set, which is why every test calls start().
        controller.pause().stop().destroy();
    }

    private void start() {
        // setup() takes the activity through create, start and resume before the queued work is
        // drained.
        controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        activity = controller.get();
        TestSupport.idle();
    }

    private ProfileFragment fragment() {
        return (ProfileFragment) activity.getSupportFragmentManager().findFragmentByTag("profile_tag");
    }

    private ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.viewpager);
    }

    /**
     * Advances the main looper clock so delayed posts fire, then drains any further pending work.
     */
    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        TestSupport.idle();
    }

    private Intent next() {
        // Pops the next started-activity intent from the shadow's queue and returns null once it
        // is empty, which lets the bare while loops discard intents started during startup.
        return shadowOf(activity).getNextStartedActivity();
    }

    private boolean opened(String name) {
        // Matches on the class name suffix after a dot, so only the simple name is given; it
        // throws if no activity was started.
        return next().getComponent().getClassName().endsWith("." + name);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void refresh() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("force_refresh"));
        TestSupport.idle();
    }

    @Test
    public void startBuildsTabsOnceShowsCoinsAndAppliesLocker() {
        ShadowSettings.setCanDrawOverlays(true);
        prefs.putBoolean("setting_enable_lockscreen", true);
        start();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        View firstTab = tabs.getTabAt(0).getCustomView();
        assertEquals(5, tabs.getTabCount());
        assertEquals(ProfileAdapter.OFFER, pager().getCurrentItem());
        View redeem = ((ProfileAdapter) pager().getAdapter()).findFragment(0).getView();
        assertEquals(Link.redeem, shadowOf((WebView) redeem.findViewById(R.id.web)).getLastLoadedUrl());
        assertTrue(LockerManager.isEnabled(activity));
        assertEquals("1,250", text(R.id.profile_point));

        controller.pause().resume();
        TestSupport.idle();
        // The same custom view instance after pause and resume shows that resuming does not
        // rebuild the tabs.
        assertEquals(firstTab, tabs.getTabAt(0).getCustomView());
        controller.pause().stop().destroy();
        // A fresh activity after destroy must still show the coins.
        start();
        assertEquals("1,250", text(R.id.profile_point));
    }

    @Test
    public void emulatorNoticeShowsOnlyTheDialog() {
        // With this build fingerprint only the dialog appears: the tabs get no custom views, and
        // the positive button finishes the activity.
        ShadowBuild.setFingerprint("generic/sdk/generic");
        start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).getCustomView());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installedPackageOnTheUninstallListIsPrompted() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.oldmoo";
        // A package on the uninstall list makes startup request its removal and skip building the
        // tabs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        start();
        Intent intent = next();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.example.oldmoo", intent.getDataString());
        assertNull(((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).getCustomView());
    }

    @Test
    public void updateNoticeShowsTheForcedUpdateDialog() {
        // A notice whose version_code is 2 with force_update set gives a non-cancelable dialog.
        // Its positive button opens the store listing without closing it, so the negative button
        // can still be clicked and finishes the activity.
        server.notice.addProperty("version_code", 2);
        server.notice.addProperty("force_update", true);
        start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("market://details?id=com.moolocker", next().getDataString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vipMemberSeesTheBadgeAndTheStoredCashoutDialog() {
        // VIP status swaps the coin view for the badge; the stored cashout preferences alone
        // produce the proof dialog, whose action starts an intent carrying the share intent as
        // EXTRA_INTENT.
        server.member("fb-1001").addProperty("is_vip", true);
        prefs.putString("cashback_image", server.url() + "page/cashout.png");
        prefs.putString("cashout_name", "Bob");
        prefs.putString("cashout_coins", "500");
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vip).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.coin).getVisibility());
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("cashout_proof_dialog")).getDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.moo_dialog_content)).getText().toString().startsWith("Bob received 500 coins"));
        dialog.findViewById(R.id.moo_dialog_action).performClick();
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://moolocker.example/invite/MOO1001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inviteFlagSharesFromTheInviteTab() {
        new ProfileBackend(null).getProfile(null);
        ProfileActivity.openedFromInvite = true;
        start();
        // The flag is consumed by the start. The share intent is read from the application's queue
        // rather than the activity's.
        assertFalse(ProfileActivity.openedFromInvite);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://moolocker.example/invite/MOO1001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deepLinkPagesRouteToTheirTabOrScreen() {
        start();
        while (next() != null) ;
        // Each pair gives a page extra and its expected outcome: a digit is a pager index, as in
        // history giving 2; a value starting with http is the other_url extra of the started
        // intent; anything else is the simple class name of the started activity.
        String[][] routes = {{"redeem", "0"}, {"history", "2"}, {"invite", "3"}, {"community", "4"}, {"offer", "1"},
                {"gigs", "GigsActivity"}, {"luckyDraw", "LuckyDrawActivity"}, {"video", "PassiveVideoActivity"},
                {"faq", "WebviewActivity"}, {"adscendmedia", Link.adscendmedia + "uid=1001"}, {"peanutlabs", Link.peanutlabs + "uid=1001"},
                {"obrorio", "WebContainerActivity"}};
        for (String[] route : routes) {
            // Each route arrives as a new intent between pause and resume, and later(2000) lets
            // delayed navigation run before the check.
            controller.pause().newIntent(new Intent().putExtra("profile.viewpager.page", route[0])).resume();
            TestSupport.idle();
            later(2000);
            if (Character.isDigit(route[1].charAt(0))) {
                assertEquals(route[0], Integer.parseInt(route[1]), pager().getCurrentItem());
            } else if (route[1].startsWith("http")) {
                assertEquals(route[1], next().getStringExtra("other_url"));
            } else {
                assertTrue(route[0], opened(route[1]));
            }
        }
        // Going through all the routes must leave no page selection pending in the static field.
        assertNull(ProfileActivity.selectedPage);
    }

    @Test
    public void rejectedMemberIsLoggedOutAfterFiveSeconds() {
        // The rejection reason is shown at once, nothing starts at four seconds, and login opens
        // only once the fifth second passes.
        server.member("fb-1001").addProperty("rejected", "Suspended");
        start();
        assertEquals("Suspended", text(R.id.snackbar_text));
        later(4000);
        assertNull(next());
        later(1000);
        assertTrue(opened("LoginActivity"));
        assertFalse(ProfileBackend.isLoggedIn());
    }

    @Test
    public void logoutBroadcastClearsTheStateAndOpensLogin() {
        start();
        String url = Config.apiUrl;
        Config.apiUrl = DOWN;
        // A logout while requests fail shows the logout error and keeps the member logged in.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("setting_activit_logout"));
        TestSupport.idle();
        Config.apiUrl = url;
        assertEquals(activity.getString(R.string.logout_error), text(R.id.snackbar_text));
        assertTrue(ProfileBackend.isLoggedIn());
        // The history flag selects tab 2 on resume.
        ProfileActivity.openedFromHistory = true;
        controller.pause().resume();
        assertEquals(2, pager().getCurrentItem());

        // A second logout with the real API address opens login after three seconds and clears
        // both the login and the cached profile.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("setting_activit_logout"));
        TestSupport.idle();
        later(3000);
        assertTrue(opened("LoginActivity"));
        assertFalse(ProfileBackend.isLoggedIn());
        assertNull(ProfileBackend.getCached());
    }

    @Test
    public void fetchFailuresOfferARetry() {
        String url = Config.apiUrl;
        Config.apiUrl = DOWN;
        // A failed first fetch shows the network error, and its retry action builds the tabs.
        start();
        Config.apiUrl = url;
        assertEquals(activity.getString(R.string.error_network), text(R.id.snackbar_text));
        activity.findViewById(R.id.snackbar_action).performClick();
        TestSupport.idle();
        assertNotNull(((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).getCustomView());

        Config.apiUrl = DOWN;
        refresh();
        Config.apiUrl = url;
        // The member object is changed on the server before the second retry, so showing "1,300"
        // proves the retry fetches again instead of reusing cached data.
        server.member("fb-1001").addProperty("coin", "1,300");
        activity.findViewById(R.id.snackbar_action).performClick();
        TestSupport.idle();
        assertEquals("1,300", text(R.id.profile_point));
    }

    @Test
    public void menuAndTapsOpenTheirScreens() {
        start();
        while (next() != null) ;
        // The settings item opens settings, home opens the FAQ page, tapping the points opens the
        // video screen, and tapping the coin shows a debug dialog in the fragment's child manager.
        shadowOf(activity).clickMenuItem(R.id.menu_profile_settings);
        assertTrue(opened("SettingsActivity"));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals("faq.page", next().getStringExtra("webview.type.page"));
        activity.findViewById(R.id.profile_point).performClick();
        assertTrue(opened("YoutubeActivity"));

        activity.findViewById(R.id.coin).performClick();
        TestSupport.idle();
        Dialog debug = ((DialogFragment) fragment().getChildFragmentManager().findFragmentByTag("debug")).getDialog();
        assertTrue(((TextView) debug.findViewById(android.R.id.message)).getText().toString().startsWith("uid: 1001"));
    }

    @Test
    public void shownBadgeHidesOnSelectAndStoresNextTuesday() {
        start();
        // A shown badge hides when its tab is selected and stores under its preference key the
        // next Tuesday at hour 10.
        fragment().setTabBadge("history", true, "badge_history");
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        View badge = tabs.getTabAt(2).getCustomView().findViewById(R.id.badgeCotainer);
        tabs.getTabAt(2).select();
        assertEquals(View.GONE, badge.getVisibility());
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(prefs.getLong("badge_history", 0));
        assertEquals(Calendar.TUESDAY, next.get(Calendar.DAY_OF_WEEK));
        assertEquals(10, next.get(Calendar.HOUR_OF_DAY));
        long ahead = next.getTimeInMillis() - System.currentTimeMillis();
        // The time stored must lie no more than 7 * 24 * 3600 * 1000 = 604,800,000 ms ahead; the
        // long factor keeps the product in long arithmetic.
        assertTrue(ahead > 0 && ahead <= 7 * 24 * 3600 * 1000L);
    }

    @Test
    public void profileStartsTheReferralTracking() {
        start();
        // Robolectric records started services without running them, so the test builds and runs
        // the tracking service itself.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertTrue(service.getComponent().getClassName().endsWith(".TorvitoAdTrackingService"));
        Robolectric.buildService(TorvitoAdTrackingService.class, service).create().startCommand(0, 1);
        // RETRY_TRACKING read with default true counts as still pending; up to 40 drains give the
        // service time to report.
        for (int i = 0; i < 40 && prefs.getBoolean("RETRY_TRACKING", true); i++) {
            TestSupport.idle();
        }
        // remove() reads and clears the server's flag in one step.
        assertTrue(server.member("fb-1001").remove("referral_tracked").getAsBoolean());
        assertFalse(prefs.getBoolean("RETRY_TRACKING", true));
    }
}
