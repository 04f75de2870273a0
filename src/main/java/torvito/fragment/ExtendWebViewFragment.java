/*
 * Drives a WebView and its SwipeRefreshLayout for subclass screens. Creating CustomWebViewClient
 * with the inflated root view does the setup: it finds both views, picks the URL, enables
 * JavaScript and DOM storage, clears the cache once per initFileName and loads the page, so it
 * must be built before onRefresh or evaluate are used. Every load sends the headers from
 * Http.getHeaders. The BackgroundWorker callbacks and onDialogDismissed do nothing here;
 * subclasses may override them.
 */
package torvito.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.moolocker.R;

import torvito.core.Analytics;
import torvito.core.App;
import torvito.core.BackgroundWorker;
import torvito.core.Http;
import torvito.core.Result;
import torvito.util.SharedPreferencesUtil;

/**
 * Base of the app's web pages: a web view inside a swipe refresh, loaded with the app's headers.
 */
public class ExtendWebViewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BackgroundWorker.Callbacks {
    protected boolean paymentEnabled;

    private WebView webView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The start address, fixed when CustomWebViewClient is built and reused by every refresh.
     */
    private String url;

    public interface EvalCallback {
        void onResult(String value);
    }

    // reads the page's value of that name: a string as it is, anything else as JSON, null when unset
    public void evaluate(String name, final EvalCallback callback) {
        // Evaluates the expression window.<name>; the WebView hands the result back as JSON text,
        // which is why it is parsed again below.
        webView.evaluateJavascript("window." + name, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // A page value "abc" arrives as "\"abc\"" and is passed on as abc, the number 5
                // becomes "5", an object {"a":1} is passed as its JSON text, and null or undefined
                // give null.
                JsonElement element = App.getGson().fromJson(value, JsonElement.class);
                if (element == null || element.isJsonNull()) {
                    callback.onResult(null);
                } else {
                    callback.onResult(element.isJsonPrimitive() ? element.getAsString() : element.toString());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Loads the stored start url rather than the current page, so after navigating inside the
        // page a refresh goes back to the start address.
        webView.loadUrl(url, Http.getHeaders());
    }

    // the retry action of the error message
    @Override
    public void onClick(View v) {
        onRefresh();
    }

    @Override
    public Result runBackgroundTask(String id, Bundle args) {
        return null;
    }

    @Override
    public void onBackendResult(String id, Result result) {
    }

    public void onDialogDismissed() {
    }

    public class CustomWebViewClient extends WebViewClient {
        public CustomWebViewClient(View rootView, String trackingUrl, String initFileName) {
            // The client's constructor also sets the outer fragment's webView, swipeRefresh and
            // url, so those fields exist only after one client is created.
            webView = (WebView) rootView.findViewById(R.id.web);
            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
            swipeRefresh.setOnRefreshListener(ExtendWebViewFragment.this);

            // a link given to the screen opens in place of the page's own
            Bundle args = getArguments();
            url = args != null && args.getString("other_url") != null ? args.getString("other_url") : trackingUrl;

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);

            // the first time a page is opened it starts from an empty cache
            SharedPreferencesUtil prefs = new SharedPreferencesUtil(rootView.getContext());
            // The flag is keyed by initFileName, so each page name clears once; clearCache with
            // true also removes the disk cache.
            if (!prefs.getBoolean(initFileName, false)) {
                webView.clearCache(true);
                prefs.putBoolean(initFileName, true);
            }

            // Loads last, after the URL and settings are in place, so the first request already
            // has JavaScript on and the app headers.
            onRefresh();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The spinner follows the page: on when a load starts, off when it finishes or fails,
            // which also ends a pull to refresh.
            swipeRefresh.setRefreshing(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            swipeRefresh.setRefreshing(false);
            // The message stays until its retry action, which goes through onClick to reload the
            // start url.
            Snackbar.make(view, description, Snackbar.LENGTH_INDEFINITE).setAction(R.string.retry, ExtendWebViewFragment.this).show();
        }
    }

    public class CustomJavascriptInterface {
        @JavascriptInterface
        public void popUp(String message) {
            Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void attachTag(String itemId, String tag) {
            // Logged as category webview, action attach_tag and label itemId:tag, so item 12 with
            // tag new gives 12:new.
            Analytics.trackEvent("webview", "attach_tag", itemId + ":" + tag);
        }
    }

    // a chrome client lets the page show its alert and confirm dialogs
    public class CustomWebChromeClient extends WebChromeClient {
    }
}
