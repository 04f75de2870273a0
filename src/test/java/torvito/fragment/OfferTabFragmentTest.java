/*
 * Robolectric tests of the offer tab. Each test logs a member into the local test server, hosts
 * the fragment in a bare activity and triggers a load. It then reads the list back as a
 * space-separated string of item class names with "Offer" removed. Tests edit the server's member
 * JSON between loads, so that object is shared state that decides what the next fetch shows.
 * Clicks are checked by popping the next activity the application recorded as started.
 */
package torvito.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.andexert.library.RippleView;
import com.facebook.ads.NativeAd;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import torvito.TestSupport;
import torvito.adapter.OfferAdapter;
import torvito.adapter.OfferOverflowScrollAdapter;
import torvito.adapter.holder.OfferOverflowScrollViewHolder;
import torvito.adapter.holder.OfferViewHolder;
import torvito.backend.Link;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.Ad;
import torvito.backend.model.GigsCatResponse;
import torvito.server.AppServer;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class OfferTabFragmentTest {
    /**
     * Server-side JSON record of the logged-in member; tests add or remove properties on it and
     * then fetch again to reach a different branch of the list.
     */
    private JsonObject member;
    private AppCompatActivity activity;
    private OfferTabFragment fragment;
    private RecyclerView list;

    /**
     * Starts the server and logs in before building the activity, so the fragment is created for a
     * member the server already knows. The fragment's root view is the list itself.
     */
    private void open(String facebookId) {
        AppServer server = TestSupport.startServer();
        TestSupport.login(facebookId);
        member = server.member(facebookId);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new OfferTabFragment();
        // commitNow runs the transaction at once, so getView on the next line already returns the
        // created view.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = (RecyclerView) fragment.getView();
    }

    /** Item kinds in order, as a profile load leaves the list. */
    private String fetch() {
        // Profile and notice are requested before the offers, with null arguments; show() idles
        // before reading, so their responses are in place when the list is read.
        new ProfileBackend(null).getProfile(null);
        new NoticeBackend().getNotice();
        fragment.fetchOffers(activity);
        return show();
    }

    /**
     * Turns the adapter contents into a string, e.g. items of classes OfferQuest and OfferHeader
     * become "Quest Header". Every "Offer" in a name is removed, and the trailing space is
     * trimmed.
     */
    private String show() {
        TestSupport.idle();
        // Lays the list out so view holders are bound; row() and message() can only find positions
        // that have been laid out.
        lay(list);
        StringBuilder kinds = new StringBuilder();
        OfferAdapter adapter = (OfferAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            kinds.append(adapter.getItem(i).getClass().getSimpleName().replace("Offer", "")).append(' ');
        }
        return kinds.toString().trim();
    }

    /**
     * Measures and lays out at exactly 480 by 8000 pixels; the tall height lets rows far down the
     * list, such as position 20 in the first test, get holders.
     */
    private static void lay(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 8000);
    }

    /**
     * Returns null for a position that has no laid-out holder; the cast assumes every row holder
     * is an OfferViewHolder.
     */
    private OfferViewHolder row(int position) {
        return (OfferViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Text of a loading row, which is the row that stands in for an empty or blocked section.
     */
    private String message(int position) {
        return row(position).loading.message.getText().toString();
    }

    /**
     * A new adapter has no holders until layout, so the strip is laid out on every lookup.
     */
    private static OfferOverflowScrollViewHolder cell(RecyclerView strip, int position) {
        lay(strip);
        return (OfferOverflowScrollViewHolder) strip.findViewHolderForAdapterPosition(position);
    }

    /**
     * Pops one entry from the application's queue of started activities, so each click is checked
     * by exactly one call.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Starts the ripple, then draws 100 frames onto a small off-screen bitmap; the tests expect
     * the ripple's click action to have run once these frames are drawn.
     */
    private static void ripple(RippleView view) {
        view.animateRipple(1, 1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 100; frame++) {
            view.draw(canvas);
        }
    }

    /**
     * A quest that ends one hour from now adds a Quest row at position 0. This pushes the
     * countdown header to 1, the six ads to 2 to 7, the gigs header to 8, categories to 9 and 10,
     * misc to 12 and partners to 15 to 19.
     */
    @Test
    public void showsEverySectionInOrderAndEachClickStartsItsPage() {
        open("fb-offer-1");
        JsonObject quest = new JsonObject();
        quest.addProperty("quest_end_time", Utils.getCurrentTimestamp() + 3600);
        member.add("quest", quest);
        assertEquals("Quest HeaderCountDown AdTall AdTall AdTall AdTall AdTall AdTall Header GigsCategory "
                + "GigsCategory Header Misc NativeAd Header Partner Partner Partner Partner Partner Spacer", fetch());
        String partners = "";
        // Positions 15 to 19 are the five Partner rows in the expected order.
        for (int i = 15; i < 20; i++) {
            partners += row(i).partner.name.getText() + ",";
        }
        assertEquals("AdscendMedia,ObroRio,Peanut Labs,Survey Club,Game Club,", partners);

        // Tapping the gigs section header starts a page with the int extra "gigs" set to 1.
        row(8).header.tap.performClick();
        assertEquals(1, started().getIntExtra("gigs", 0));
        row(9).gigsCategory.container.performClick();
        assertEquals(Link.gigsList + "ty=0&cat=1", started().getStringExtra("other_url"));
        // An ad card passes its tracking URL to the started page.
        row(2).adTall.card.performClick();
        assertEquals("https://offers.example/offer/1", started().getStringExtra("tracking_url"));
        // AdscendMedia and Peanut Labs open URLs that start with their link plus "uid=", ObroRio
        // opens WebContainerActivity and Survey Club passes a tracking URL.
        row(15).partner.card.performClick();
        assertTrue(started().getStringExtra("other_url").startsWith(Link.adscendmedia + "uid="));
        row(16).partner.card.performClick();
        assertTrue(started().getComponent().getClassName().endsWith("WebContainerActivity"));
        row(17).partner.card.performClick();
        assertTrue(started().getStringExtra("other_url").startsWith(Link.peanutlabs + "uid="));
        row(18).partner.card.performClick();
        assertEquals("https://offers.example/aff/1", started().getStringExtra("tracking_url"));
        // The misc row holds three actions: spin opens Link.spin, watch opens the video activity
        // and code opens Link.moocode.
        row(12).misc.spinView.performClick();
        assertEquals(Link.spin, started().getStringExtra("other_url"));
        ripple(row(12).misc.watchRipple);
        assertTrue(started().getComponent().getClassName().endsWith("PassiveVideoActivity"));
        ripple(row(12).misc.codeRipple);
        assertEquals(Link.moocode, started().getStringExtra("other_url"));
    }

    /**
     * Without a quest the countdown header is row 0, so row 1 is the first ad. Choosing the first
     * menu entry and fetching again leaves "Offer 2" in that slot, which shows the first ad was
     * dropped.
     */
    @Test
    public void skipAdMenuRemovesTheAd() {
        open("fb-offer-2");
        fetch();
        row(1).adTall.options.performClick();
        // The popup menu is its own window root; the last root name is taken as the most recently
        // added one.
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        ViewGroup popup = (ViewGroup) WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]);
        ListView menu = (ListView) ((ViewGroup) popup.getChildAt(0)).getChildAt(0);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        TestSupport.idle();
        fetch();
        assertEquals("Offer 2", row(1).adTall.title.getText().toString());
    }

    /**
     * Marks the active network as a VPN through the shadow network capabilities. With no VPN click
     * count set, a Vip row follows the countdown header, ahead of the ads.
     */
    @Test
    public void vpnShowsVipAndAdsOnlyUnderTheClickLimit() {
        open("fb-offer-3");
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), vpn);
        assertTrue(fetch().startsWith("HeaderCountDown Vip AdTall AdTall AdTall AdTall AdTall AdTall Header"));
        row(1).vip.container.performClick();
        assertEquals(Link.vip, started().getStringExtra("other_url"));
        // A click count of "5" removes the ads but keeps the Vip row, even once an ads_reason is
        // set.
        member.addProperty("current_vpn_click", "5");
        assertTrue(fetch().startsWith("HeaderCountDown Vip Header"));
        member.addProperty("ads_reason", "not allow vpn");
        assertTrue(fetch().startsWith("HeaderCountDown Vip Header"));
        // A count of "4" together with the ads_reason replaces the Vip row with a loading row that
        // explains why offers are hidden.
        member.addProperty("current_vpn_click", "4");
        assertTrue(fetch().startsWith("HeaderCountDown Loading Header"));
        assertEquals("Offers are not available over a VPN", message(1));
    }

    /**
     * With no_offer set, the first load stores the time it first saw no offers. A stored time 60
     * seconds short of four days old (345,600 seconds) keeps the plain message, while one 60
     * seconds past it switches to the reset prompt.
     */
    @Test
    public void noOfferRowsAfterFourDaysAskForAReset() {
        open("fb-offer-4");
        member.getAsJsonObject("stats").addProperty("installs", 2);
        member.addProperty("no_offer", true);
        assertTrue(fetch().startsWith("HeaderCountDown Loading Header"));
        assertEquals("No offers right now", message(1));
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(activity);
        // The stored value must be close to now: less than a minute old.
        int firstEmpty = prefs.getInt("no_offer_reset_device_timestamp", 0);
        assertTrue(Utils.getCurrentTimestamp() - firstEmpty < 60);
        prefs.put("no_offer_reset_device_timestamp", Utils.getCurrentTimestamp() - 4 * 86400 + 60);
        fetch();
        assertEquals("No offers right now", message(1));
        prefs.put("no_offer_reset_device_timestamp", Utils.getCurrentTimestamp() - 4 * 86400 - 60);
        fetch();
        assertEquals("No offers: try resetting your device", message(1));
        // Tapping the reset prompt opens a page whose URL contains "redeem_draw".
        row(1).loading.message.performClick();
        assertTrue(started().getStringExtra("other_url").contains("redeem_draw"));

        // Once offers are back, the load clears the stored time to 0.
        member.remove("no_offer");
        fetch();
        assertEquals(0, prefs.getInt("no_offer_reset_device_timestamp", 0));
        ((OfferAdapter) list.getAdapter()).setGigsCategories(new GigsCatResponse[0]);
        // An empty category array, shown without a new fetch, turns the gigs section into a
        // loading row. The rows are countdown header 0, ads 1 to 6, gigs header 7 and the loading
        // row 8.
        assertTrue(show().contains("AdTall Header Loading Header Misc"));
        assertEquals("No gigs right now", message(8));
    }

    /**
     * Three constructors fill the strip: a bundle of partner flags, a list of ads with a flag, or
     * an array of native ads. With obrorio set, ObroRio is cell 0 and Peanut Labs cell 1.
     */
    @Test
    public void overflowListShowsPartnersAdsWithMoreOrNativeAds() {
        open("fb-offer-5");
        Bundle partners = new Bundle();
        partners.putBoolean("obrorio", true);
        // A standalone list not attached to the window; cell() lays it out by hand.
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity));
        strip.setAdapter(new OfferOverflowScrollAdapter(fragment, partners));
        assertEquals("Peanut Labs", cell(strip, 1).partner.name.getText().toString());
        cell(strip, 0).partner.card.performClick();
        assertTrue(started().getComponent().getClassName().endsWith("WebContainerActivity"));

        Ad ad = new Ad();
        ad.title = "Strip offer";
        // With the flag set, one ad is followed by a "more" cell whose button reads "5+ more".
        strip.setAdapter(new OfferOverflowScrollAdapter(fragment, Arrays.asList(ad), true));
        assertEquals("Strip offer", cell(strip, 0).adTall.title.getText().toString());
        assertEquals("5+ more", cell(strip, 1).more.button.getText().toString());
        strip.setAdapter(new OfferOverflowScrollAdapter(activity, new NativeAd[]{new NativeAd(activity, "Moo", "")}));
        assertEquals("Moo", cell(strip, 0).nativeAdTall.title.getText().toString());
    }
}
