package torvito.fragment;

import android.support.v4.app.Fragment;

public class ProfileInviteTabFragment extends Fragment {
    public void onInviteRequested() {
    }
}
