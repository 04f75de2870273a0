/*
 * Shows a single gig in a WebView under the fragment's own toolbar, for viewing an existing gig or
 * creating a new one. The arguments supply an id, a link and a title. The first load uses the
 * link, and the edit menu item loads the detail URL for the current id. After each page finishes,
 * the page's "gigs_result" value is read as JSON. It sets the title, the gig id and the coin
 * display and can update the profile coin count. When it reports a submitted task, the id is
 * broadcast under the action GigsTabFragment listens for, and the activity is closed. The page's
 * script interface can show an alert. It can also mark the action complete, which stops back
 * presses from stepping through web history.
 */
package torvito.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import torvito.activity.GigsActivity;
import torvito.backend.Link;
import torvito.backend.ProfileBackend;
import torvito.backend.model.GigsCreatedResponse;
import torvito.core.Analytics;
import torvito.core.App;
import torvito.core.BackgroundWorker;
import torvito.core.Logger;
import torvito.dialog.MooDialog;
import torvito.util.ResourcesUtil;

import com.google.gson.JsonSyntaxException;
import com.moolocker.R;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GigsWebViewFragment extends ExtendWebViewFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BackgroundWorker.Callbacks, MooDialog.Listener {
    // request
    private int gigsId;
    private String link; // url to load
    private String title;

    // properties
    private boolean actionCompleted;
    /**
     * Selectors for buildUrl: urlModeLink prefers the passed link, and urlModeTaskId builds the
     * edit URL from gigsId.
     */
    private final int urlModeLink = 0;
    private final int urlModeTaskId = 1;

    // views
    private AppCompatActivity activity;
    private View rootView;
    private ActionBar actionBar;
    private TextView titleView;
    private TextView coinView;
    private View coinContainer;
    private WebView webView;

    // headers
    private Map<String, String> extraHeaders = new HashMap<>();

    public GigsWebViewFragment() {
    }

    public static GigsWebViewFragment newInstance(Bundle args) {
        GigsWebViewFragment fragment = new GigsWebViewFragment();

        // A null bundle becomes an empty one, so onCreate finds arguments and gigsId reads as 0,
        // with link and title null.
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
            // Missing keys give 0 or null; a gigsId of 0 means no existing gig, which keeps the
            // edit menu hidden.
            gigsId = args.getInt("gigs_id");
            link = args.getString("gigs_link");
            title = args.getString("gigs_title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gigs_webview, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The host must be an AppCompatActivity; this fragment's toolbar becomes that activity's
        // action bar.
        activity = ((AppCompatActivity) getActivity());
        activity.setSupportActionBar(toolbar);

        actionBar = activity.getSupportActionBar();

        webView = (WebView) rootView.findViewById(R.id.web);

        coinContainer = rootView.findViewById(R.id.coin_container);
        coinView = (TextView) rootView.findViewById(R.id.coin);
        titleView = (TextView) rootView.findViewById(moo.locker.R.id.title);

        if (actionBar != null) {
            // A non-empty title goes into the custom title view and the action bar's own title is
            // hidden; otherwise both are blanked.
            if (title != null && !title.isEmpty()) {
                titleView.setText(title);
                actionBar.setDisplayShowTitleEnabled(false);
            } else {
                actionBar.setTitle("");
                titleView.setText("");
            }

            actionBar.setDisplayHomeAsUpEnabled(true); // show back button
            actionBar.setDisplayShowHomeEnabled(true); // enable back button
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This only runs once setHasOptionsMenu(true) has been called, which happens only when
        // gigsId is positive, in goBackIfPossible or after a page result.
        inflater.inflate(R.menu.menu_gigs, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first load uses link mode: the passed link if present, otherwise the bare detail
        // URL.
        webView.setWebViewClient(new GigsCustomWebViewClient(rootView, buildUrl(urlModeLink), "gigs_webview_fragment.init"));
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.addJavascriptInterface(new GigsJavascriptInterface(), "gigs");

        // allow file and content access
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        // disable web caching
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.menu_gigs_edit) {
            // The edit item is hidden while editing. A later page result or back step shows it
            // again if gigsId is positive.
            setHasOptionsMenu(false);
            // With gigsId 15 this loads Link.gigsDetail + "tid=15"; with gigsId 0 it loads the
            // bare detail URL.
            webView.loadUrl(buildUrl(urlModeTaskId), extraHeaders);
            return true;
        }

        return false;
    }

    /**
     * Returns true when it handled back by stepping through web history. It returns false once the
     * page has reported its action complete, so back handling is left to the caller.
     */
    public boolean goBackIfPossible() {
        Logger.debug("mWebView.canGoBack():" + webView.canGoBack());
        if (webView == null || !webView.canGoBack() || actionCompleted) {
            return false;
        }

        // Cleared here; onPageFinished sets it again if the earlier page yields a JSON result.
        titleView.setText("");

        setHasOptionsMenu(gigsId > 0); // only show menu when viewing an existing gigs
        webView.goBack();

        return true;
    }

    @Override
    public void onDialogDismissed() {
    }

    @Override
    public void onDialogAction(String status) {
    }

    private class GigsCustomWebViewClient extends ExtendWebViewFragment.CustomWebViewClient {
        public GigsCustomWebViewClient(View rootView, String trackingUrl, String initFileName) {
            super(rootView, trackingUrl, initFileName);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);

            // evaluate if there's a need to show the menu to edit the gigs
            evaluate("gigs_result", new EvalCallback() {
                @Override
                public void onResult(final String value) {
                    // Only a value starting with "{" is parsed; other non-empty values are logged
                    // further down together with the URL.
                    if (value != null && !value.isEmpty() && value.startsWith("{")) {
                        GigsCreatedResponse response;
                        try {
                            response = App.getGson().fromJson(value, GigsCreatedResponse.class);

                            titleView.setText(response.title);
                            // The page's id replaces the one from the arguments, so the edit menu
                            // and later URLs follow what the page reports.
                            gigsId = response.task_id;

                            // An existing gig hides the coin view. For a new gig, a coin of 1500
                            // shows as "1,500" in US number format and is also sent to the
                            // profile.
                            if (gigsId > 0) {
                                coinContainer.setVisibility(View.GONE);
                            } else {
                                Logger.debug("response.coin:" + response.coin);

                                if (response.coin > 0) {
                                    titleView.setVisibility(View.VISIBLE);
                                    titleView.setText(ResourcesUtil.getString(R.string.gigs_new));

                                    coinContainer.setVisibility(View.VISIBLE);
                                    coinView.setText(NumberFormat.getNumberInstance(Locale.US).format(response.coin));
                                    ProfileBackend.updateCoin(NumberFormat.getNumberInstance(Locale.US).format(response.coin));
                                }

                                // Runs after the coin update above, so when both values are
                                // positive the profile is updated twice, with current_coin last.
                                if (response.current_coin > 0) {
                                    ProfileBackend.updateCoin(NumberFormat.getNumberInstance(Locale.US).format(response.current_coin));
                                }
                            }

                            setHasOptionsMenu(gigsId > 0); // only show menu when viewing an existing gigs

                            // notify the task list of the submitted task and close
                            if (response.submitted_id > 0 && getActivity() != null && !getActivity().isFinishing()) {
                                Intent intent = new Intent("gigs_task_id_receiver");
                                intent.putExtra("submitted_task_id", response.submitted_id);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                getActivity().finish();
                            }
                        } catch (JsonSyntaxException e) {
                            // A malformed JSON result is logged with the raw value and the screen
                            // is closed rather than left half-updated.
                            Analytics.logError("GigsWebViewFragment", "onPageFinished", value);

                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }

                    // Non-JSON results are only logged, with the page URL; the screen stays open.
                    if (value != null && !value.isEmpty() && !value.startsWith("{")) {
                        Analytics.logError("GigsWebViewFragment", "onPageFinished", value + ", " + url);
                    }
                }
            });
        }
    }

    public class GigsJavascriptInterface extends ExtendWebViewFragment.CustomJavascriptInterface {
        @Override
        @JavascriptInterface
        public void popUp(String message) {
            // Shows the page's message in a native dialog; the OK button has no listener, so it
            // only dismisses.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.AlertDialog)
            );

            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(R.string.ok, null);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        @JavascriptInterface
        public void onActionComplete(String message) {
            // Once set it is never cleared here, so for the rest of this fragment's life back
            // presses are not taken by the web view.
            actionCompleted = true;
            GigsActivity.setActionMessage(message);
        }
    }

    /**
     * Checks run in order: in link mode a non-empty link is returned as is; in task id mode a
     * positive gigsId adds "tid=" to Link.gigsDetail; every other case falls through to the bare
     * detail URL.
     */
    private String buildUrl(int urlMode) {
        String url = Link.gigsDetail;

        // load the given link
        if (link != null && !link.isEmpty() && urlMode == urlModeLink) {
            return link;
        }

        // user is viewing an existing gigs
        if (gigsId > 0 && urlMode == urlModeTaskId) {
            return url + "tid=" + gigsId;
        }

        return url;
    }
}
