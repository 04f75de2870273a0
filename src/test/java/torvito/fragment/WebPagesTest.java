/*
 * Covers the web-backed screens under Robolectric: the generic webview activity in its faq, other,
 * promotion and gigs modes, plus the tabbed gigs and lucky draw activities. Helpers build an
 * activity from string extra pairs, find a fragment's WebView and read the last URL its shadow
 * loaded. finishLoad fakes the end of a page load and hands back the script result callback,
 * through which tests push JSON as if the page returned it. Tests then check loaded URLs, titles,
 * toasts, local broadcasts and whether the activity finishes.
 */
package torvito.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.moolocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import torvito.activity.GigsActivity;
import torvito.activity.LuckyDrawActivity;
import torvito.activity.WebviewActivity;
import torvito.backend.Link;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private static <T extends Activity> ActivityController<T> open(Class<T> type, String... extras) {
        Intent intent = new Intent();
        // Extras come as key then value, so open(type, "a", "b") puts a=b; an odd count throws on
        // extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static WebView web(Fragment fragment) {
        return (WebView) fragment.getView().findViewById(R.id.web);
    }

    private static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    // the page has loaded; returns the callback that gets the value the page holds
    private static ValueCallback<String> finishLoad(WebView web) {
        // Calls onPageFinished on the registered client with the last loaded URL. The callback
        // returned is the one from the latest evaluateJavascript, so it is only meaningful if
        // onPageFinished evaluated script.
        ShadowWebView shadow = shadowOf(web);
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        return shadow.getLastEvaluatedJavascriptCallback();
    }

    private static void idle() {
        // Runs tasks already posted on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void faqPageLoadsItsAnchorWithTheAppHeaders() {
        // focus_referral appends the referral anchor, and the load carries the app key header.
        Intent intent = new Intent().putExtra("webview.type.page", "faq.page").putExtra("focus_referral", true);
        WebView web = (WebView) Robolectric.buildActivity(WebviewActivity.class, intent).setup().get().findViewById(R.id.web);
        assertEquals(Link.faq + "ty=faq#referral", loaded(web));
        assertEquals("moolocker", shadowOf(web).getLastAdditionalHttpHeaders().get("X-App-Key"));
    }

    @Test
    public void otherAndPromotionPagesLoadTheirLinks() {
        // other_page loads other_url unchanged; promotion_page appends "ty=" plus the promotion
        // type.
        Activity other = open(WebviewActivity.class, "webview.type.page", "other_page", "other_url", "http://localhost/x").get();
        assertEquals("http://localhost/x", loaded((WebView) other.findViewById(R.id.web)));
        Activity promo = open(WebviewActivity.class, "webview.type.page", "promotion_page", "promotion_type", "invite").get();
        assertEquals(Link.promotion + "ty=invite", loaded((WebView) promo.findViewById(R.id.web)));
    }

    @Test
    public void pageErrorStopsLoadingAndRetries() {
        Activity activity = open(WebviewActivity.class, "webview.type.page", "faq.page").get();
        WebView web = (WebView) activity.findViewById(R.id.web);
        // A started load sets refreshing; a received error clears it only after the posted work
        // runs.
        shadowOf(web).getWebViewClient().onPageStarted(web, loaded(web), null);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        assertTrue(swipe.isRefreshing());
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", loaded(web));
        idle();
        assertFalse(swipe.isRefreshing());
        // Loading a blank page first shows that the snackbar retry reloads the page link rather
        // than the current URL.
        web.loadUrl("about:blank");
        activity.findViewById(R.id.snackbar_action).performClick();
        assertEquals(Link.faq + "ty=faq", loaded(web));
    }

    @Test
    public void gigListOpensGigsAndTakesSubmittedIdAndRefresh() {
        // The pending action message shows as a toast on open; the final count of 1 shows it is
        // not repeated on resume.
        GigsActivity.setActionMessage("Sent");
        ActivityController<GigsActivity> controller = open(GigsActivity.class, "other_url", "http://localhost/filter");
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
        List<Fragment> tabs = controller.get().getSupportFragmentManager().getFragments();
        WebView first = web(tabs.get(0));
        WebView second = web(tabs.get(1));
        assertEquals("http://localhost/filter", loaded(first));
        assertEquals(Link.gigsList + "ty=1", loaded(second));

        ((GigsTabFragment.GigsJavascriptInterface) shadowOf(first).getJavascriptInterface("gigs")).performClick("http://localhost/gig", 4);
        // A click through the gigs script interface opens the webview in gigs mode with the link
        // and id passed along.
        Intent gig = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("gigs_page", gig.getStringExtra("webview.type.page"));
        assertEquals("http://localhost/gig", gig.getStringExtra("gigs_link"));
        assertEquals(4, gig.getIntExtra("gigs_id", 0));

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(controller.get());
        // The submitted id and the refresh request only take effect on resume: the first tab then
        // runs setDraw with the id, and the second tab reloads its list after being blanked.
        broadcasts.sendBroadcast(new Intent("gigs_task_id_receiver").putExtra("submitted_task_id", 7));
        broadcasts.sendBroadcast(new Intent("gigs_force_refresh_receiver"));
        second.loadUrl("about:blank");
        idle();
        controller.pause().resume();
        idle();
        assertEquals("javascript:setDraw(\"7\")", loaded(first));
        assertEquals(Link.gigsList + "ty=1", loaded(second));
        assertEquals(1, ShadowToast.shownToastCount());
        // Recreating the activity must load the gig list in the second tab again.
        controller.recreate();
        assertEquals(Link.gigsList + "ty=1", loaded(web(controller.get().getSupportFragmentManager().getFragments().get(1))));
    }

    private static Activity openGig() {
        return open(WebviewActivity.class, "webview.type.page", "gigs_page", "gigs_link", "http://localhost/gig").get();
    }

    @Test
    public void gigResultSetsTitleCoinsMenuAndSendsSubmittedId() {
        Activity activity = openGig();
        WebView web = (WebView) activity.findViewById(R.id.web);
        assertEquals("http://localhost/gig", loaded(web));
        // The page's JSON drives the screen: a title sets the toolbar, and task_id 9 makes the
        // edit menu load the detail link with tid=9.
        ValueCallback<String> page = finishLoad(web);
        page.onReceiveValue("{\"title\":\"Paint\",\"task_id\":9}");
        TextView title = (TextView) activity.findViewById(R.id.title);
        assertEquals("Paint", title.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.menu_gigs_edit);
        assertEquals(Link.gigsDetail + "tid=9", loaded(web));

        // task_id 0 gives the "New gig" title, and the coin value appears formatted, 1500 as
        // "1,500".
        page.onReceiveValue("{\"task_id\":0,\"coin\":1500}");
        assertEquals("New gig", title.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coin_container).getVisibility());
        assertEquals("1,500", ((TextView) activity.findViewById(R.id.coin)).getText().toString());

        // A one-element array lets the anonymous receiver hand back the id.
        final int[] sent = new int[1];
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent[0] = intent.getIntExtra("submitted_task_id", 0);
            }
        }, new IntentFilter("gigs_task_id_receiver"));
        // A submitted id is broadcast to the gig list and closes the page.
        page.onReceiveValue("{\"submitted_id\":7}");
        idle();
        assertEquals(7, sent[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gigBadResultIsLoggedAndClosesThePage() {
        Activity activity = openGig();
        ValueCallback<String> page = finishLoad((WebView) activity.findViewById(R.id.web));
        // A plain JSON string is ignored, while a string holding broken JSON is logged under the
        // app's tag and closes the page.
        page.onReceiveValue("\"oops\"");
        assertFalse(activity.isFinishing());
        page.onReceiveValue("\"{bad\"");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("moolocker");
        assertTrue(logs.get(logs.size() - 1).msg.endsWith("onPageFinished: {bad"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInTheGigPageFirst() {
        Activity activity = openGig();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web));
        // Back calls goBack once while the page has history and finishes the activity only when it
        // has none.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void luckyDrawReadsPaymentFlagAndRefreshesTabsOnTag() {
        // The first tab loads the given other_url, and the members tab loads the lucky draw
        // members view.
        ActivityController<LuckyDrawActivity> controller = open(LuckyDrawActivity.class, "other_url", "http://localhost/draw");
        List<Fragment> tabs = controller.get().getSupportFragmentManager().getFragments();
        LuckyDrawTabFragment members = (LuckyDrawTabFragment) tabs.get(1);
        assertEquals("http://localhost/draw", loaded(web(tabs.get(0))));
        assertEquals(Link.luckyDraw + "vw=mmbr", loaded(web(members)));

        ValueCallback<String> page = finishLoad(web(members));
        // A null result leaves payment disabled; enablePayment true turns it on.
        page.onReceiveValue("null");
        assertFalse(members.paymentEnabled);
        page.onReceiveValue("{\"enablePayment\":true}");
        assertTrue(members.paymentEnabled);

        web(members).loadUrl("about:blank");
        ((LuckyDrawTabFragment.LuckyDrawJavascriptInterface) shadowOf(web(tabs.get(0))).getJavascriptInterface("luckyDraw")).attachTag("3", "won");
        // attachTag on the first tab's script interface makes the members tab reload once posted
        // work runs, and recreating the activity loads it again.
        idle();
        assertEquals(Link.luckyDraw + "vw=mmbr", loaded(web(members)));
        controller.recreate();
        assertEquals(Link.luckyDraw + "vw=mmbr", loaded(web(controller.get().getSupportFragmentManager().getFragments().get(1))));
    }
}
