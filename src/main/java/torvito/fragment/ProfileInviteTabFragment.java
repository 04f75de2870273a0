/*
 * Shows the invite page as a profile tab through a CustomWebViewClient, and offers a share sheet
 * for the invite URL of the cached profile.
 */
package torvito.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import torvito.backend.Link;
import torvito.backend.ProfileBackend;
import torvito.core.App;
import torvito.util.Utils;

import com.moolocker.R;

public class ProfileInviteTabFragment extends ExtendWebViewFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gigs_tab, container, false);
        ((WebView) rootView.findViewById(R.id.web)).setWebViewClient(new CustomWebViewClient(rootView, Link.invite, "profile_invite_tab.init"));
        return rootView;
    }

    // may come before the tab is shown, so it shares from the application
    public void onInviteRequested() {
        // shareInviteUrl adds FLAG_ACTIVITY_NEW_TASK, which starting from the application context
        // needs, and does nothing when the cached response or its profile is null.
        Utils.shareInviteUrl(App.getContext(), ProfileBackend.getCached());
    }
}
