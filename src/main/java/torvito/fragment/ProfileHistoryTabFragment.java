package torvito.fragment;

import android.support.v4.app.Fragment;

public class ProfileHistoryTabFragment extends Fragment {
    public void fetchHistory() {
    }
}
