/*
 * Shows one tab of the lucky draw in a WebView. The tab type from the arguments picks both the URL
 * query and the init file name. A local broadcast on "webview.receiver" refreshes the tab at once
 * while it is attached; the receiver is registered in onAttach and removed in onDetach. After each
 * page load, the page's "lucky_draw_result" JSON sets the inherited paymentEnabled flag. A script
 * interface named "luckyDraw" passes attachTag to the base class and then tells LuckyDrawActivity.
 */
package torvito.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import torvito.activity.LuckyDrawActivity;
import torvito.backend.Link;
import torvito.backend.model.LuckDrawWonResponse;
import torvito.core.App;
import torvito.core.BackgroundWorker;

import com.moolocker.R;

public class LuckyDrawTabFragment extends ExtendWebViewFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BackgroundWorker.Callbacks {
    // properties
    private int tabType;
    private String url;

    // views
    private View rootView;
    private WebView webView;

    /**
     * Unlike the gigs tab, this refreshes immediately rather than waiting for resume. The context
     * check skips the refresh if the fragment is no longer attached.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getContext() != null) {
                onRefresh();
            }
        }
    };

    public LuckyDrawTabFragment() {
    }

    public static LuckyDrawTabFragment newInstance(Bundle bundle) {
        LuckyDrawTabFragment fragment = new LuckyDrawTabFragment();

        fragment.setArguments(bundle);
        // Set before attach; onAttach reads the same key from the arguments again.
        fragment.tabType = bundle.getInt("lucky_draw_tab_type");

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gigs_tab, container, false);

        webView = (WebView) rootView.findViewById(R.id.web);

        // Built before onViewCreated, which hands it to the web view client.
        url = buildUrl();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // disable web caching
        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        String initFileName;
        // Type 1 gives "lucky_draw_webview_tab.init.1", type 2 gives ".init.2", and 0 or any other
        // value gives the base name.
        switch (tabType) {
            case 1:
                initFileName = "lucky_draw_webview_tab.init.1";
                break;
            case 2:
                initFileName = "lucky_draw_webview_tab.init.2";
                break;
            default:
                initFileName = "lucky_draw_webview_tab.init";
                break;
        }

        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.setWebViewClient(new LuckyDrawCustomWebViewClient(rootView, url, initFileName));
        // Page scripts reach LuckyDrawJavascriptInterface through a global object named
        // "luckyDraw".
        webView.addJavascriptInterface(new LuckyDrawJavascriptInterface(), "luckyDraw");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // read back from the arguments, as a fragment the system recreates has only those
        tabType = getArguments().getInt("lucky_draw_tab_type");

        // prompt fragment to refresh
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("webview.receiver"));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    /**
     * The query is appended with no separator added: type 1 adds "vw=mmbr", type 2 adds "vw=win",
     * and other types get the bare Link.luckyDraw.
     */
    public String buildUrl() {
        String url = Link.luckyDraw;

        if (tabType == 1) {
            url = url + "vw=mmbr";
        } else if (tabType == 2) {
            url = url + "vw=win";
        }

        return url;
    }

    public class LuckyDrawCustomWebViewClient extends ExtendWebViewFragment.CustomWebViewClient {
        public LuckyDrawCustomWebViewClient(View rootView, String trackingUrl, String initFileName) {
            super(rootView, trackingUrl, initFileName);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // read whether payment is enabled
            evaluate("lucky_draw_result", new EvalCallback() {
                @Override
                public void onResult(String value) {
                    // A null or empty result leaves paymentEnabled as it was; a non-empty one is
                    // parsed and replaces it.
                    if (value != null && !value.isEmpty()) {
                        LuckDrawWonResponse response = App.getGson().fromJson(value, LuckDrawWonResponse.class);

                        //noinspection ConstantConditions
                        paymentEnabled = response.enablePayment;
                    }
                }
            });
        }
    }

    public class LuckyDrawJavascriptInterface extends ExtendWebViewFragment.CustomJavascriptInterface {
        @Override
        @JavascriptInterface
        public void attachTag(String itemId, String tag) {
            // The base class handles the tag first; the activity is notified only after that
            // returns.
            super.attachTag(itemId, tag);

            LuckyDrawActivity.onTagAttached();
        }
    }
}
