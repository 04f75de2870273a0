/*
 * Shows the offers in a RecyclerView fed by one OfferAdapter and acts on the adapter's taps.
 * fetchOffers starts a native ad load and three background requests for ads, gigs categories and
 * affiliates; each successful result fills its part of the adapter and failures are dropped. The
 * ads section also takes the cached profile and notice as they are at that moment. Skipping an ad
 * posts the skip and then fetches the ads again.
 */
package torvito.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.moolocker.R;

import torvito.activity.GigsActivity;
import torvito.activity.PassiveVideoActivity;
import torvito.activity.WebviewActivity;
import torvito.adapter.OfferAdapter;
import torvito.adapter.model.OfferAdTall;
import torvito.backend.AdBackend;
import torvito.backend.Link;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.Ad;
import torvito.backend.model.AdsResponse;
import torvito.backend.model.Affiliate;
import torvito.backend.model.AffiliatesResponse;
import torvito.backend.model.GigsCatResponse;
import torvito.core.BackgroundWorker;
import torvito.core.Result;
import torvito.util.Utils;

/**
 * The offer tab: one list of offer sections, fetched again after each profile load.
 */
public class OfferTabFragment extends Fragment implements OfferAdapter.Listener, BackgroundWorker.Callbacks {
    /**
     * Shared by every background task of this fragment; its calls run on pool threads.
     */
    private final AdBackend adBackend = new AdBackend();
    /**
     * Created in fetchOffers, so skipAd and the skip result depend on fetchOffers having run
     * first.
     */
    private BackgroundWorker worker;
    private OfferAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate rather than with the view, so it keeps its data when onCreateView runs
        // again.
        adapter = new OfferAdapter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code; no layout file is inflated.
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.pauseMisc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.release();
    }

    public void fetchOffers(Activity activity) {
        // Loads alongside the server calls; the adapter gets the ad in a one-element array only
        // when onAdLoaded fires.
        NativeAd nativeAd = new NativeAd(activity, activity.getString(R.string.offer_native_ad_title),
                activity.getString(R.string.offer_native_ad_body));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                adapter.setNativeAds(new NativeAd[]{ad});
            }
        });
        nativeAd.loadAd();
        worker = new BackgroundWorker(activity);
        // The three requests run in parallel, so the sections may fill in any order.
        worker.execute("offer.ads", null, this);
        worker.execute("offer.gigs_categories", null, this);
        worker.execute("offer.affiliates", null, this);
    }

    @Override
    public Result runBackgroundTask(String id, Bundle args) {
        // Runs on a pool thread; each id maps to one AdBackend call, and any other id is taken as
        // a skip whose args carry the ad id.
        switch (id) {
            case "offer.ads":
                return adBackend.getAllAds();
            case "offer.gigs_categories":
                return adBackend.getGigsCategories();
            case "offer.affiliates":
                return adBackend.getAffiliates();
            default: // offer.skip_ad
                return adBackend.skipAd(args.getString("id"));
        }
    }

    @Override
    public void onBackendResult(String id, Result result) {
        // A failed request leaves that section as it was, with no message shown.
        if (!result.isSuccess()) {
            return;
        }
        switch (id) {
            case "offer.ads":
                // Combines the ads with whatever the two backends hold now; either may be null if
                // its data has not arrived.
                adapter.setResponses((AdsResponse) result.getData(), ProfileBackend.getCached(),
                        NoticeBackend.getCached());
                break;
            case "offer.gigs_categories":
                adapter.setGigsCategories((GigsCatResponse[]) result.getData());
                break;
            case "offer.affiliates":
                adapter.setAffiliates((AffiliatesResponse) result.getData());
                break;
            default: // offer.skip_ad: the server leaves the skipped ad out from now on
                worker.execute("offer.ads", null, this);
                break;
        }
    }

    @Override
    public void openPartnerOffer(int partnerId) {
        // Partner ids from the adapter: 1 opens the obrorio page, 2 calls openPeanutLabs and 3
        // openAdscendMedia with the member's uid, and any other id is ignored.
        switch (partnerId) {
            case 1:
                torvito.common.Ad.openObroRio();
                break;
            case 2:
                torvito.common.Ad.openPeanutLabs(getContext(), ProfileBackend.getUserId());
                break;
            case 3:
                torvito.common.Ad.openAdscendMedia(getActivity(), ProfileBackend.getUserId());
                break;
            default:
                break;
        }
    }

    @Override
    public void skipAd(OfferAdTall ad) {
        Bundle args = new Bundle();
        // Only the ad id travels to the background task, through the bundle.
        args.putString("id", ad.getAd().id);
        worker.execute("offer.skip_ad", args, this);
    }

    @Override
    public void openAd(Ad ad) {
        // The ad's own url is passed explicitly, so Ad.open uses it as the tracking URL.
        torvito.common.Ad.open(getActivity(), ad, ad.url, true);
    }

    @Override
    public void openAffiliate(Affiliate affiliate) {
        Intent intent = new Intent(getContext(), WebviewActivity.class);
        // Same page type and extra that Ad.open uses for a single offer.
        intent.putExtra("webview.type.page", "offer.page");
        intent.putExtra("tracking_url", affiliate.url);
        startActivity(intent);
    }

    @Override
    public void openCategory(String cat) {
        Intent intent = new Intent(getContext(), GigsActivity.class);
        // Category 7 gives Link.gigsList followed by ty=0&cat=7.
        intent.putExtra("other_url", Link.gigsList + "ty=0&cat=" + cat);
        startActivity(intent);
    }

    @Override
    public void openGigTask(String gigId, String taskId) {
        Intent intent = new Intent(getContext(), WebviewActivity.class);
        intent.putExtra("webview.type.page", "gigs_page");
        // Gig 5 with task 12 gives the detail page with gid=5&tid=12.
        intent.putExtra("gigs_link", Link.gigsDetail + "gid=" + gigId + "&tid=" + taskId);
        // parseInt throws NumberFormatException when the normalized task id is not a whole number.
        intent.putExtra("gigs_id", Integer.parseInt(Utils.normalizeNumber(taskId)));
        startActivity(intent);
    }

    @Override
    public void onSpinResult(boolean sent) {
        // The spin page opens only when the adapter reports the spin as sent.
        if (sent) {
            openPage(Link.spin);
        }
    }

    @Override
    public void onWatchVideo() {
        startActivity(new Intent(getContext(), PassiveVideoActivity.class));
    }

    @Override
    public void onTapHeader(int variation) {
        // Header taps go back to the adapter, which opens the section of that variation.
        adapter.openSection(variation);
    }

    @Override
    public void onVipClick() {
        openPage(Link.vip);
    }

    @Override
    public void onMoocodeClick() {
        openPage(Link.moocode);
    }

    /**
     * Opens a Link page in the web screen as the other_page type, the same way Ad opens the offer
     * walls.
     */
    private void openPage(String url) {
        Intent intent = new Intent(getContext(), WebviewActivity.class);
        intent.putExtra("webview.type.page", "other_page");
        intent.putExtra("other_url", url);
        startActivity(intent);
    }
}
