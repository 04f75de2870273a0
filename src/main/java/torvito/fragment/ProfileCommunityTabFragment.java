/*
 * Shows the community page as one profile tab: the WebView in the inflated layout gets a
 * CustomWebViewClient built from the root view, Link.community and this tab's own init string.
 */
package torvito.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import torvito.backend.Link;

import com.moolocker.R;

public class ProfileCommunityTabFragment extends ExtendWebViewFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gigs_tab, container, false);
        ((WebView) rootView.findViewById(R.id.web)).setWebViewClient(new CustomWebViewClient(rootView, Link.community, "profile_community_tab.init"));
        return rootView;
    }
}
