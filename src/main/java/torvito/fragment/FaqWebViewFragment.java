/*
 * Shows a help page in a web view under a toolbar titled with the help string. onCreate reads the
 * arguments set in newInstance. An explicit tracking URL wins; otherwise onCreateView builds one
 * from the FAQ link and at most one focus flag, which becomes a page anchor. onViewCreated hands
 * that URL and an init file name to the web view client from the base class, and exposes a script
 * bridge to the page under the name faq.
 */
package torvito.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import torvito.backend.Link;
import torvito.core.BackgroundWorker;
import torvito.util.ResourcesUtil;

import com.moolocker.R;

public class FaqWebViewFragment extends ExtendWebViewFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BackgroundWorker.Callbacks {
    // properties
    private String trackingUrl;
    /**
     * buildUrl uses only the first true flag, checked in the order pending coin, referral,
     * install, retention.
     */
    private boolean focusPendingCoin;
    private boolean focusReferral;
    private boolean focusInstall;
    private boolean focusRetention;

    // views
    private View rootView;
    private WebView webView;

    public FaqWebViewFragment() {
    }

    /**
     * A null bundle is replaced with an empty one, so onCreate always finds arguments and every
     * flag falls back to false.
     */
    public static FaqWebViewFragment newInstance(Bundle args) {
        FaqWebViewFragment fragment = new FaqWebViewFragment();

        if (args == null) {
            args = new Bundle();
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            focusPendingCoin = args.getBoolean("focus_pending_coin", false);
            focusReferral = args.getBoolean("focus_referral", false);
            focusInstall = args.getBoolean("focus_install", false);
            focusRetention = args.getBoolean("focus_retention", false);

            // A missing or null tracking URL leaves the field null, so onCreateView substitutes
            // the built FAQ URL.
            if (args.getString("tracking_url", null) != null) {
                this.trackingUrl = args.getString("tracking_url", null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_faq_webview, container, false);

        // Toolbar
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The host activity must be an AppCompatActivity. The fragment's own toolbar then becomes
        // the activity's support action bar.
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        activity.setSupportActionBar(toolbar);
        ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.help);
            ab.setBackgroundDrawable(new ColorDrawable(ResourcesUtil.getColor(R.color.primary)));
            ab.setDisplayHomeAsUpEnabled(true); // show back button
            ab.setDisplayShowHomeEnabled(true); // enable back button
        }

        // views
        webView = (WebView) rootView.findViewById(R.id.web);

        // set the default url to load if tracking url is null
        if (trackingUrl == null) {
            // This must run before onViewCreated, which passes trackingUrl to the web view client.
            trackingUrl = buildUrl();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The client receives the resolved URL together with the init file name faq_webview.init.
        webView.setWebViewClient(new FaqCustomWebViewClient(rootView, trackingUrl, "faq_webview.init"));

        // Page JavaScript reaches the bridge object as faq.
        webView.addJavascriptInterface(new FaqCustomJavascriptInterface(), "faq");
    }

    private String buildUrl() {
        // Example: with only focusReferral set, the result is Link.faq followed by
        // ty=faq#referral. With no flags set, it is Link.faq followed by ty=faq.
        String url = Link.faq + "ty=faq";

        if (focusPendingCoin) {
            url = url + "#nocoin";
        } else if (focusReferral) {
            url = url + "#referral";
        } else if (focusInstall) {
            url = url + "#install";
        } else if (focusRetention) {
            url = url + "#retention";
        }

        return url;
    }

    /**
     * Adds nothing to the base client and only forwards the constructor arguments.
     */
    private class FaqCustomWebViewClient extends ExtendWebViewFragment.CustomWebViewClient {
        public FaqCustomWebViewClient(View rootView, String trackingUrl, String initFileName) {
            super(rootView, trackingUrl, initFileName);
        }
    }

    /**
     * Inherits the base bridge methods unchanged.
     */
    private class FaqCustomJavascriptInterface extends ExtendWebViewFragment.CustomJavascriptInterface {
    }
}
