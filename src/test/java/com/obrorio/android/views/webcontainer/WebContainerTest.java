/*
 * Robolectric tests that open the web container the way the app does. They then feed URLs and page
 * events straight to its WebViewClients and nav bar buttons. The checks cover which view loads
 * what, which intents start, what script reaches the nav bar and how the error dialog behaves.
 * setUp builds the activity from the intent Ad.openObroRio starts, then picks out the container,
 * the offerwall WebView and its client.
 */
package com.obrorio.android.views.webcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import torvito.backend.Link;
import torvito.common.Ad;

@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {
    private WebContainerActivity activity;
    private WebContainerView container;
    private WebView wall;
    private OfferwallWebClient wallClient;

    @Before
    public void openAsTheAppDoes() {
        Ad.openObroRio();
        Intent intent = app().getNextStartedActivity();
        // The started intent must carry FLAG_ACTIVITY_NEW_TASK; building the activity from it
        // passes its extras through.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        activity = Robolectric.buildActivity(WebContainerActivity.class, intent).setup().get();
        // The container is the first child of the activity's content frame.
        container = (WebContainerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        wall = container.offerwallWebView;
        wallClient = (OfferwallWebClient) shadowOf(wall).getWebViewClient();
        assertEquals(Link.obrorio, shadowOf(wall).getLastLoadedUrl());
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).toString();
    }

    /**
     * The last javascript: URL loaded into the nav bar's script view, that is, the last script run
     * there.
     */
    private String barScript() {
        return shadowOf(container.navBar.script).getLastLoadedUrl();
    }

    @Test
    public void offerwallUrls() {
        // The data parameter is decoded and parsed, so %7B%22coins%22%3A5%7D becomes {"coins":5}
        // in the OfferManager log. "coins" is not JSON, so a JSONException is logged, but the URL
        // still counts as handled.
        assertTrue(wallClient.shouldOverrideUrlLoading(wall, "tp://rewards?data=%7B%22coins%22%3A5%7D"));
        assertTrue(logs("OfferManager").contains("{\"coins\":5}"));
        assertTrue(wallClient.shouldOverrideUrlLoading(wall, "tp://rewards?data=coins"));
        assertTrue(logs("WebContainer").contains("JSONException"));

        // The navbar_js path is decoded, %27 turning into a quote, and run in the bar.
        wallClient.shouldOverrideUrlLoading(wall, "tp://navbar_js/title(%27Offers%27)");
        assertEquals("javascript:title('Offers')", barScript());
        ViewGroup bar = container.navBar.view;
        // The close button's right edge meets the bar's width, so the weighted script view takes
        // the slack and still gets some width.
        assertEquals(bar.getWidth(), bar.getChildAt(bar.getChildCount() - 1).getRight());
        assertTrue(container.navBar.script.getMeasuredWidth() > 0);

        wallClient.shouldOverrideUrlLoading(wall, "tpvideohttp://v.test/a.mp4");
        assertEquals("video/*", app().getNextStartedActivity().getType());
        wallClient.shouldOverrideUrlLoading(wall, "tpbowhttp://x.test/");
        assertEquals("http://x.test/", app().getNextStartedActivity().getDataString());
        wallClient.shouldOverrideUrlLoading(wall, "market://details?id=a");
        assertEquals(Intent.ACTION_VIEW, app().getNextStartedActivity().getAction());
        app().checkActivities(true);
        assertTrue(wallClient.shouldOverrideUrlLoading(wall, "none://x"));
        app().checkActivities(false);

        // Returning false leaves the load to the wall itself. This holds for a foreign page, and
        // for an obrorio page with tp_base_page=1 even with its host in capitals.
        assertFalse(wallClient.shouldOverrideUrlLoading(wall, "http://x.test/list"));
        assertFalse(wallClient.shouldOverrideUrlLoading(wall, "https://www.OBRORIO.test/wall?tp_base_page=1"));
        assertNull(container.offerWebView);
        // Any other obrorio page opens in a new offer WebView and hides the wall.
        assertTrue(wallClient.shouldOverrideUrlLoading(wall, "https://www.obrorio.test/offer/1"));
        assertEquals("https://www.obrorio.test/offer/1", shadowOf(container.offerWebView).getLastLoadedUrl());
        assertEquals(View.GONE, wall.getVisibility());
    }

    @Test
    public void offerwallPageEventsReachTheBar() {
        final boolean[] loaded = {false};
        container.postLoadListener = new Runnable() {
            @Override
            public void run() {
                loaded[0] = true;
            }
        };
        wallClient.onPageStarted(wall, "http://x.test/", null);
        assertEquals(View.VISIBLE, container.navBar.progress.getVisibility());
        // JSONObject.quote escapes each slash, and the Java literal doubles the backslashes.
        assertTrue(barScript().contains("'E_OFFERWALL_CONTAINER','E_LOADING_STARTED',\"http:\\/\\/x.test\\/\""));
        wallClient.onPageFinished(wall, "http://x.test/");
        assertEquals(View.GONE, container.navBar.progress.getVisibility());
        assertTrue(barScript().contains("E_LOADING_FINISHED"));
        // postLoadListener runs from a posted task, so it fires only once the main looper idles.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(loaded[0]);
    }

    @Test
    public void openFlowSetsTheHoldersAndCloses() {
        final String[] ids = new String[2];
        container.flowHolders.add(new WebContainerView.FlowHolder() {
            @Override
            public void setFlowId(String flowId) {
                ids[0] = flowId;
            }

            @Override
            public void setCustomerFlowId(String customerFlowId) {
                ids[1] = customerFlowId;
            }
        });
        // Flow ids are decoded, %20 becoming a space; once both have been sent, the activity is
        // finishing.
        wallClient.shouldOverrideUrlLoading(wall, "tp://openCustomerFlow/c%201");
        wallClient.shouldOverrideUrlLoading(wall, "tp://openFlow/f%201");
        assertEquals("f 1", ids[0]);
        assertEquals("c 1", ids[1]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offerUrls() {
        container.openOffer(activity, "http://o.test/");
        WebView offer = container.offerWebView;
        GenericWebClient client = (GenericWebClient) shadowOf(offer).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(offer, "https://o.test/next"));
        client.onPageStarted(offer, "http://o.test/", null);
        assertTrue(barScript().contains("'E_OFFER_CONTAINER','E_LOADING_STARTED'"));

        app().checkActivities(true);
        // A tpbow link with no handler is logged and counted as handled rather than thrown.
        assertTrue(client.shouldOverrideUrlLoading(offer, "tpbowmarket://details?id=a"));
        assertTrue(logs("WebContainer").contains("ActivityNotFoundException"));
        app().checkActivities(false);

        // tpshr puts the rest of the URL in a share intent, carried as EXTRA_INTENT of the started
        // intent. It then closes the offer and shows the wall again.
        assertTrue(client.shouldOverrideUrlLoading(offer, "tpshr://http://o.test/share"));
        Intent share = app().getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://o.test/share", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(container.offerWebView);
        assertEquals(View.VISIBLE, wall.getVisibility());

        client.shouldOverrideUrlLoading(offer, "tp://close");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void barActions() {
        TpSchemeWebClient script = (TpSchemeWebClient) shadowOf(container.navBar.script).getWebViewClient();
        assertFalse(script.shouldOverrideUrlLoading(container.navBar.script, "http://x.test/"));
        script.shouldOverrideUrlLoading(container.navBar.script, "tp://offer/http%3A%2F%2Fo.test%2F1");
        assertEquals("http://o.test/1", shadowOf(container.offerWebView).getLastLoadedUrl());
        script.shouldOverrideUrlLoading(container.navBar.script, "tp://offer/http%3A%2F%2Fo.test%2F2");
        assertEquals("http://o.test/2", shadowOf(container.offerWebView).getLastLoadedUrl());
        // Child 0 is back, which closes the open offer.
        click(0);
        assertNull(container.offerWebView);

        script.shouldOverrideUrlLoading(container.navBar.script, "tp://offerwall/http%3A%2F%2Fw.test%2Fa");
        assertEquals("http://w.test/a", shadowOf(wall).getLastLoadedUrl());
        click(2);
        assertEquals(1, shadowOf(wall).getReloadInvocations());
        script.shouldOverrideUrlLoading(container.navBar.script, "tp://reload ");
        assertTrue(shadowOf(wall).wasClearCacheCalled());
        assertEquals(Link.obrorio, shadowOf(wall).getLastLoadedUrl());

        container.openOffer(activity, "http://o.test/3");
        // Child 3 is offers, which closes the offer and sends the wall home.
        click(3);
        assertNull(container.offerWebView);
        assertEquals(Link.obrorio, shadowOf(wall).getLastLoadedUrl());

        container.openOffer(activity, "http://o.test/4");
        // Child 1 is up. The first click only closes the offer; the second goes back in the wall
        // once it can.
        click(1);
        assertNull(container.offerWebView);
        shadowOf(wall).setCanGoBack(true);
        click(1);
        assertEquals(1, shadowOf(wall).getGoBackInvocations());
        shadowOf(wall).setCanGoBack(false);
        // Child 6 is close; children 4 and 5 are the spinner and the script view.
        click(6);
        assertTrue(activity.isFinishing());
    }

    private void click(int button) {
        container.navBar.view.getChildAt(button).performClick();
    }

    @Test
    public void errorDialogRetriesThenGoesBack() {
        container.openOffer(activity, "http://o.test/");
        WebView offer = container.offerWebView;
        GenericWebClient client = (GenericWebClient) shadowOf(offer).getWebViewClient();
        // -2 is WebViewClient's host-lookup error. Two errors before any answer still show a
        // single dialog.
        client.onReceivedError(offer, -2, "net", "http://o.test/");
        client.onReceivedError(offer, -2, "net", "http://o.test/");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry is posted, so the looper must idle before the reload is counted.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, shadowOf(offer).getReloadInvocations());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

        client.onReceivedError(offer, -2, "net", "http://o.test/");
        // A later error shows a new dialog, and its negative button closes the offer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(container.offerWebView);
    }
}
