package torvito.fragment;

import android.support.v4.app.Fragment;

public class OfferTabFragment extends Fragment {
    public void fetchOffers(android.app.Activity activity) {
    }
}
