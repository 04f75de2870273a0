/*
 * Shows one tab of a gigs list in a WebView, with the page URL and init file name picked from the
 * tab type in the fragment arguments, and for type 0 an optional filter link in place of the list
 * URL. Two local broadcast receivers are registered in onAttach and unregistered in onDetach: one
 * records a just-submitted task id, the other marks a refresh as pending. Neither acts at once;
 * onResume reads these fields and either passes the task id to the page's setDraw script or calls
 * onRefresh. onCreateView must run before onViewCreated, since it builds the URL that the web view
 * client receives.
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

import torvito.activity.WebviewActivity;
import torvito.backend.Link;
import torvito.core.BackgroundWorker;

import com.moolocker.R;

public class GigsTabFragment extends ExtendWebViewFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BackgroundWorker.Callbacks {
    // properties
    private int gigsType;
    /**
     * Only used by the type 0 tab, and only when non-null, where it replaces the built list URL
     * outright.
     */
    private String filterLink;
    /**
     * Zero means no task is waiting to be shown; onResume delivers a positive id to the page once,
     * then resets it.
     */
    private int submittedTaskId;
    /**
     * Built once in onCreateView and handed to the web view client in onViewCreated.
     */
    private String url;
    /**
     * Set by the broadcast instead of refreshing at once, so the refresh waits for the next
     * onResume.
     */
    private boolean refreshPending;

    // views
    private View rootView;
    private WebView webView;

    /**
     * Registered only by the type 0 tab; a broadcast with no extra stores 0, which clears any id
     * still waiting.
     */
    private BroadcastReceiver taskIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            submittedTaskId = intent.getIntExtra("submitted_task_id", 0);
        }
    };

    private BroadcastReceiver forceRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshPending = true;
        }
    };

    public GigsTabFragment() {
    }

    public static GigsTabFragment newInstance(Bundle bundle) {
        GigsTabFragment fragment = new GigsTabFragment();

        fragment.setArguments(bundle);
        // These copies are set before the fragment is attached; onAttach reads the same values
        // from the arguments again.
        fragment.gigsType = bundle.getInt("gigs_type");
        fragment.filterLink = bundle.getString("filter_link");

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gigs_tab, container, false);

        webView = (WebView) rootView.findViewById(R.id.web);

        // Depends on gigsType and filterLink, which onAttach has set by this point, since attach
        // comes before view creation.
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
        // Types 1 to 3 get their own init file; type 0 and any other value get the base name, e.g.
        // gigsType 2 gives "gigs_webview_tab.init.2".
        switch (gigsType) {
            case 1:
                initFileName = "gigs_webview_tab.init.1";
                break;
            case 2:
                initFileName = "gigs_webview_tab.init.2";
                break;
            case 3:
                initFileName = "gigs_webview_tab.init.3";
                break;
            default:
                initFileName = "gigs_webview_tab.init";
                break;
        }

        webView.setWebViewClient(new GigsCustomWebViewClient(rootView, url, initFileName));

        // Page scripts reach GigsJavascriptInterface through a global object named "gigs", e.g.
        // gigs.performClick(link, id).
        webView.addJavascriptInterface(new GigsJavascriptInterface(), "gigs");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // read back from the arguments, as a fragment the system recreates has only those
        gigsType = getArguments().getInt("gigs_type");
        filterLink = getArguments().getString("filter_link");

        // Only the type 0 tab takes task ids, so the other tabs never register this receiver.
        if (gigsType == 0) {
            // listen for task id that was just submitted
            LocalBroadcastManager.getInstance(context).registerReceiver(taskIdReceiver, new IntentFilter("gigs_task_id_receiver"));
        }

        // listen for force refresh request
        LocalBroadcastManager.getInstance(context).registerReceiver(forceRefreshReceiver, new IntentFilter("gigs_force_refresh_receiver"));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Mirrors the condition in onAttach, so the task id receiver is unregistered only where it
        // was registered.
        if (getContext() != null && gigsType == 0) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(taskIdReceiver);
        }

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(forceRefreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A submitted id comes first; if a refresh is also pending, refreshPending stays true and
        // is handled on a later resume.
        if (submittedTaskId > 0 && gigsType == 0) {
            // The id is read inside run, then reset to 0 there, so each submitted id reaches the
            // page only once. For example, id 42 loads javascript:setDraw("42").
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:setDraw(\"" + submittedTaskId + "\")");
                    submittedTaskId = 0;
                }
            });
        } else if (refreshPending) {
            refreshPending = false;
            onRefresh();
        }
    }

    /**
     * The filter link wins only for type 0. Otherwise the parameter is appended to Link.gigsList
     * with no separator added, e.g. gigsType 1 gives Link.gigsList + "ty=1".
     */
    public String buildUrl() {
        String url = Link.gigsList;
        String param = "ty=" + gigsType;

        if (filterLink != null && gigsType == 0) {
            return filterLink;
        }

        return url + param;
    }

    public class GigsCustomWebViewClient extends ExtendWebViewFragment.CustomWebViewClient {
        public GigsCustomWebViewClient(View rootView, String trackingUrl, String initFileName) {
            super(rootView, trackingUrl, initFileName);
        }
    }

    public class GigsJavascriptInterface extends ExtendWebViewFragment.CustomJavascriptInterface {
        @JavascriptInterface
        public void performClick(String link, int id) {
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("webview.type.page", "gigs_page");
            intent.putExtra("gigs_link", link);
            intent.putExtra("gigs_id", id);

            startActivity(intent);
        }
    }
}
