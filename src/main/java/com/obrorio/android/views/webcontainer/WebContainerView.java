/*
 * Lays out the navigation bar above the offer wall web view, wires each bar action to this
 * container, and switches between the wall and a single offer web view. load remembers its URL and
 * data so the wall can be reloaded later. openOffer hides the wall under a fresh offer view, and
 * hideOfferView destroys that view and shows the wall again. goBack and navigateUp step back
 * through the offer, then the wall's history, and finally finish the host, so the view needs an
 * Activity context.
 */
package com.obrorio.android.views.webcontainer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The offer wall with its navigation bar; an offer opens in a second web view above the wall. */
public class WebContainerView extends LinearLayout {
    public interface FlowHolder {
        void setFlowId(String flowId);

        void setCustomerFlowId(String customerFlowId);
    }

    static final class Logger {
        void debug(String message) {
            Log.d("WebContainer", message);
        }

        void info(String message) {
            Log.i("WebContainer", message);
        }

        void error(Throwable e) {
            Log.e("WebContainer", e.toString(), e);
        }
    }

    final Logger logger = new Logger();
    /**
     * Bound to the looper of the thread that constructs the view; constructing the view on a
     * thread without a looper throws.
     */
    final Handler handler = new Handler();
    final NavBar navBar;
    final WebView offerwallWebView;
    /**
     * Non-null only while an offer is open.
     */
    WebView offerWebView;
    final String touchpoint;
    /**
     * Kept by load so ContainerController.onShowOfferwall can reload the same page with the same
     * data.
     */
    String initialUrl;
    Map<String, String> initialData;
    public final List<FlowHolder> flowHolders = new ArrayList<>();
    final Context videoContext;
    public boolean useScrollHeightWorkaround;
    /**
     * Run by OfferwallPostLoadRunnable, so it must be set before that runnable executes.
     */
    public Runnable postLoadListener;
    /**
     * Guards BaseWebViewClient against showing a second error dialog.
     */
    boolean dialogShown;

    public WebContainerView(Context context, String touchpoint) {
        super(context);
        this.touchpoint = touchpoint;
        videoContext = context;
        setOrientation(VERTICAL);
        // The bar is built before its actions are set, and its view is added first so it sits
        // above the web views.
        navBar = new NavBar(context, new ContainerController(this));
        navBar.setBackAction(new NavBackAction(this));
        navBar.setUpAction(new NavUpAction(this));
        navBar.setCloseAction(new NavCloseAction(this));
        navBar.setRefreshAction(new NavRefreshAction(this));
        navBar.setReloadAction(new NavReloadAction(this));
        navBar.setOfferAction(new NavOfferAction(this, context));
        navBar.setOfferwallAction(new NavOfferwallAction(this));
        addView(navBar.view);
        offerwallWebView = newWebView(context, new OfferwallWebClient(this, this));
        // Height 0 with weight 1 gives the wall all the space below the bar.
        addView(offerwallWebView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private static WebView newWebView(Context context, WebViewClient client) {
        WebView view = new WebView(context);
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        view.setWebViewClient(client);
        return view;
    }

    public void load(String url, Map<String, String> data) {
        initialUrl = url;
        initialData = data;
        offerwallWebView.loadUrl(url, data);
    }

    void openOffer(Context context, String url) {
        // Each offer gets a new web view with its own client. The wall stays loaded but hidden, so
        // returning to it keeps its page and history.
        offerWebView = newWebView(context, new GenericWebClient(this, this));
        offerwallWebView.setVisibility(GONE);
        addView(offerWebView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        offerWebView.loadUrl(url);
    }

    void hideOfferView() {
        // Does nothing when no offer is open; the offer view is destroyed after removal to release
        // its page.
        if (offerWebView == null) return;
        removeView(offerWebView);
        offerWebView.destroy();
        offerWebView = null;
        offerwallWebView.setVisibility(VISIBLE);
    }

    /**
     * Order: the offer's own history first, then closing the offer, then navigateUp on the wall.
     */
    public void goBack() {
        if (offerWebView != null && offerWebView.canGoBack()) {
            offerWebView.goBack();
        } else if (offerWebView != null) {
            hideOfferView();
        } else {
            navigateUp();
        }
    }

    void navigateUp() {
        if (offerwallWebView.canGoBack()) {
            offerwallWebView.goBack();
        } else {
            close();
        }
    }

    /**
     * The context must be an Activity, or the cast fails.
     */
    void close() {
        ((Activity) getContext()).finish();
    }

    void setDialogShown(boolean shown) {
        dialogShown = shown;
    }

    /**
     * Opens the system chooser with the URL as plain text and no title.
     */
    static void openShareLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
