/*
 * Shows the history page as a profile tab through a CustomWebViewClient on the layout's WebView,
 * and lets other code ask for that page to be refreshed.
 */
package torvito.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import torvito.backend.Link;

import com.moolocker.R;

public class ProfileHistoryTabFragment extends ExtendWebViewFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gigs_tab, container, false);
        ((WebView) rootView.findViewById(R.id.web)).setWebViewClient(new CustomWebViewClient(rootView, Link.history, "profile_history_tab.init"));
        return rootView;
    }

    // the page shows the latest history once the profile has loaded again
    public void fetchHistory() {
        // getView() is null before onCreateView and after the view is destroyed, so in those
        // states the refresh is skipped.
        if (getView() != null) {
            onRefresh();
        }
    }
}
