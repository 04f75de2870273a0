/*
 * Runs the profile screen: a toolbar with the coin balance and VIP badge above a tab pager, driven
 * by background requests sent to a BackgroundWorker under string ids and answered in
 * onBackendResult. Each onResume asks for the notice. The notice result may prompt for updates or
 * uninstalls, may start a profile fetch, builds the tabs the first time, and applies locker
 * settings. The profile result updates coins, badges, Intercom and push tags, starts MoPub once
 * per instance, and routes to any page named in ProfileActivity.selectedPage. Logout arrives as a
 * local broadcast, runs the backend logout, then wipes local state and restarts at LoginActivity.
 * Static flags on ProfileActivity and cached backend responses carry state between screens.
 */
package torvito.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import torvito.activity.GigsActivity;
import torvito.activity.LoginActivity;
import torvito.activity.LuckyDrawActivity;
import torvito.activity.PassiveVideoActivity;
import torvito.activity.ProfileActivity;
import torvito.activity.SettingsActivity;
import torvito.activity.WebviewActivity;
import torvito.activity.YoutubeActivity;
import torvito.adapter.ProfileAdapter;
import torvito.backend.AdBackend;
import torvito.backend.LoginBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.Profile;
import torvito.backend.model.ProfileResponse;
import torvito.common.Ad;
import torvito.common.Facebook;
import torvito.common.Update;
import torvito.core.Analytics;
import torvito.core.BackgroundWorker;
import torvito.core.Config;
import torvito.core.Http;
import torvito.core.Logger;
import torvito.core.Result;
import torvito.dialog.DebugDialog;
import torvito.dialog.MooDialog;
import torvito.util.EmulatorUtil;
import torvito.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.torvito.TorvitoAdTrackingService;
import com.facebook.accountkit.AccountKit;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.moolocker.R;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.AdColonyRewardedVideo;
import com.mopub.mobileads.AppLovinRewardedVideo;
import com.onesignal.OneSignal;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import moo.locker.LockerHelper;

/**
 * Implements every callback interface itself, so the same instance is passed to the worker,
 * Update, Facebook, MooDialog and the tracking service, and their calls all land on the fields
 * below.
 */
public class ProfileFragment extends Fragment implements TabLayout.OnTabSelectedListener, View.OnClickListener, Facebook.AccessTokenListener,
        Update.Listener, BackgroundWorker.Callbacks, MooDialog.Listener, TorvitoAdTrackingService.Listener {
    private TabLayout tabLayout;

    private ViewPager viewPager;
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;
    private ProfileAdapter adapter;
    private TextView pointsView;
    private TextView vipView;
    private ProgressBar coinProgressBar;
    private ImageView coinIcon;
    private SharedPreferencesUtil prefs;
    /**
     * Created with the fragment and bound to the looper of the thread that constructs it; it runs
     * the delayed logouts and page opens, and onDestroy drops every message still queued on it.
     */
    private Handler handler = new Handler();

    /**
     * Filled by onTokenRefreshed after onActivityCreated asks Facebook for a token;
     * fetchProfileItem sends it only when it is non-empty, so fetches started before it arrives go
     * out without it.
     */
    private String accessToken;

    /**
     * Seeded from NoticeBackend's cache in onAttach and replaced by each successful get_notice
     * result; a failed fetch keeps the previous value.
     */
    private NoticeResponse noticeResponse;
    /**
     * Written both in runBackgroundTask and in onBackendResult for the same request, so it holds
     * the latest profile from either path.
     */
    private ProfileResponse profileResponse;
    /**
     * True from onPause until the next onResume that is not blocked by a logout; while set, update
     * and cashout dialogs are held back.
     */
    private boolean paused;
    /**
     * Last coin balance seen, mirrored in the "stored_coin" pref; zero is treated as not yet
     * known, so updateCoins reloads it from prefs and logs no change.
     */
    private int storedCoin;

    private Listener listener;
    /**
     * Guards the one-time tab build in the notice result, so later notices only re-check updates
     * and settings.
     */
    private boolean tabsInitialized;

    private boolean mopubInitialized;

    private String playerId;
    private boolean intercomRegistered = false;

    private AlarmManager alarmManager;
    private PendingIntent refreshIntent;
    private PendingIntent alarmIntent;

    private BackgroundWorker worker;
    private LoginBackend loginBackend;
    private AdBackend adBackend;
    private NoticeBackend noticeBackend;
    private ProfileBackend profileBackend;

    private ProgressDialog progressDialog;
    /**
     * Static, so redeem data set before this fragment exists still reaches the next Intercom
     * registration; it is cleared only after the delayed redeem event has been logged.
     */
    private static Map<String, Object> pendingRedeemData;
    private Handler redeemHandler;
    private Runnable redeemRunnable;
    /**
     * These three fields hold an update dialog that onUpdateRequested could not show yet;
     * onCashbackUpdate shows it and clears updateDialogPending.
     */
    private boolean pendingMarketingUpdate;
    private boolean pendingForceUpdate;
    private boolean updateDialogPending;

    /**
     * Both are read from prefs in showCashoutDialog; a non-null cashbackUrl makes
     * onUpdateRequested defer the update dialog.
     */
    private String cashbackImage;
    private String cashbackUrl;
    private LinearLayout container;
    private String memberId;
    /**
     * Set when the logout broadcast arrives; onResume returns at once while it is true, and only a
     * failed backend logout sets it back to false.
     */
    private boolean loggingOut = false;

    public ProfileFragment() {
    }

    /**
     * A null bundle is replaced by an empty one, so getArguments never returns null for instances
     * made here.
     */
    public static ProfileFragment newInstance(Bundle bundle) {
        ProfileFragment fragment = new ProfileFragment();
        if (bundle == null)
            bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Static so a redeem screen can store the event data before this fragment is created or
     * attached.
     */
    public static void setRedeemData(Map<String, Object> redeemData) {
        pendingRedeemData = redeemData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
        Analytics.trackScreen("ProfileFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile, container, false);

        this.container = (LinearLayout) view.findViewById(R.id.container);

        // The toolbar becomes the activity's support action bar with title and up button hidden;
        // the notice result later turns on the help icon for non-police users.
        Toolbar toolbar = (Toolbar) view.findViewById(moo.locker.R.id.profile_toolbar);
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        activity.setSupportActionBar(toolbar);
        ActionBar actionbar = activity.getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(null);
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setDisplayHomeAsUpEnabled(false);
        }

        this.pointsView = (TextView) view.findViewById(R.id.profile_point);
        this.coinProgressBar = (ProgressBar) view.findViewById(R.id.profile_coin_progress_bar);
        // Visible until a profile result arrives; the cached-profile post or the end of the
        // get_item result hides it.
        coinProgressBar.setVisibility(View.VISIBLE);
        this.coinIcon = (ImageView) view.findViewById(R.id.coin);
        this.vipView = (TextView) view.findViewById(R.id.vip);
        // The coin icon and VIP label open the debug dialog and the balance opens YoutubeActivity,
        // all through onClick.
        coinIcon.setOnClickListener(this);
        vipView.setOnClickListener(this);
        pointsView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created here; updateCoins and setTabBadgeAt re-create it if they run while it is still
        // null.
        prefs = new SharedPreferencesUtil(getContext());
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Uses the child fragment manager so the tab fragments belong to this fragment and share
        // its lifecycle.
        adapter = new ProfileAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps three pages on each side of the current one alive, so the offer and history
        // fragments exist for the profile result to refresh even when another tab is showing.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Passes this fragment as the listener, so the token comes back through onTokenRefreshed.
        Facebook.refreshToken(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Attached here and removed in onPause; each onStart makes a fresh page listener, and
        // onPause removes that same instance.
        tabLayout.setOnTabSelectedListener(this);
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // While a logout is running, a resume must not fetch the notice or jump tabs, since the
        // fragment is about to be replaced by the login screen.
        if (loggingOut)
            return;

        paused = false;
        // One-shot flags set by ProfileActivity are checked in the order redeem, history, invite,
        // with fixed page indices 0, 2 and 3; each is cleared after use so it applies to only one
        // resume.
        if (ProfileActivity.openedFromRedeem) {
            viewPager.setCurrentItem(0);
            ProfileActivity.openedFromRedeem = false;
        } else if (ProfileActivity.openedFromHistory) {
            viewPager.setCurrentItem(2);
            ProfileActivity.openedFromHistory = false;
        } else if (ProfileActivity.openedFromInvite) {
            viewPager.setCurrentItem(3);
            // Assumes the page at index 3 is a ProfileInviteTabFragment; any other fragment type
            // there makes this cast throw.
            ProfileInviteTabFragment inviteTabFragment =
                    (ProfileInviteTabFragment) adapter.getTabFragment(viewPager.getCurrentItem());
            inviteTabFragment.onInviteRequested();
            ProfileActivity.openedFromInvite = false;
        }
        getActivity().invalidateOptionsMenu();

        // Each resume refreshes the notice; its result decides whether a profile fetch follows.
        worker.execute("profile_backend.get_notice", null, this);

        // listener is set only when the host context implements Listener, so hosts that do not get
        // no refresh call.
        if (listener == null) return;

        listener.onResumeRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
        // Cancels the progress dialog and detaches the tab and page listeners while the fragment is
        // in the background. onStart attaches them again.
        if (progressDialog != null)
            progressDialog.cancel();
        tabLayout.setOnTabSelectedListener(null);
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the three backends this fragment stored under these keys in onAttach.
        worker.remove("profile_backend");
        worker.remove("profile_ad_backend");
        worker.remove("profile_notice_backend");
        listener = null;
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        Update.release();
        adapter.release();
        // Cancels a redeem event not yet logged; pendingRedeemData stays set, so a later instance
        // can log it.
        if (redeemHandler != null)
            redeemHandler.removeCallbacks(redeemRunnable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement Listener leaves the field null, and onResume and
        // onSettingsAction then skip it.
        if (context instanceof Listener) {
            listener = (Listener) context;
        }

        // Each backend is reused when worker.get returns one for its key and is created and stored
        // only when it returns null.
        if (getActivity() != null) {
            worker = new BackgroundWorker(getActivity());
            profileBackend = (ProfileBackend) worker.get("profile_backend");
            if (profileBackend == null) {
                profileBackend = new ProfileBackend(getContext());
                worker.put("profile_backend", profileBackend);
            }

            adBackend = (AdBackend) worker.get("profile_ad_backend");
            if (adBackend == null) {
                adBackend = new AdBackend();
                worker.put("profile_ad_backend", adBackend);
            }

            noticeBackend = (NoticeBackend) worker.get("profile_notice_backend");
            if (noticeBackend == null) {
                noticeBackend = new NoticeBackend();
                worker.put("profile_notice_backend", noticeBackend);
            }

            loginBackend = (LoginBackend) worker.get("profile_fragment_backend");
            if (loginBackend == null) {
                loginBackend = new LoginBackend();
                worker.put("profile_fragment_backend", loginBackend);
            }
        }

        // The cached notice lets update prompts appear before the fresh notice arrives from
        // onResume.
        noticeResponse = NoticeBackend.getCached();
        if (noticeResponse != null)
            Update.check(getContext(), noticeResponse, this);

        // Both receivers are registered on attach and unregistered in onDetach: "force_refresh"
        // triggers a profile fetch and the logout action starts the backend logout.
        if (getContext() != null)
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(forceRefreshReceiver, new IntentFilter("force_refresh"));

        if (getContext() != null)
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(logoutReceiver, new IntentFilter("setting_activit_logout"));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (forceRefreshReceiver != null && getContext() != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(forceRefreshReceiver);
        if (logoutReceiver != null && getContext() != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(logoutReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button shows the help icon set in the notice result, so it opens the FAQ page
        // instead of navigating up.
        switch (item.getItemId()) {

            case R.id.menu_profile_settings:
                if (getContext() != null)
                    startActivity(new Intent(getContext(), SettingsActivity.class));
                return true;

            case android.R.id.home:
                Intent i = new Intent(getContext(), WebviewActivity.class);
                i.putExtra("webview.type.page", "faq.page");
                startActivity(i);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from piling up when invalidateOptionsMenu rebuilds the menu,
        // as onResume and the notice result both do.
        menu.clear();
        inflater.inflate(R.menu.menu_profile, menu);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
        // Selecting a tab hides its badge; setTabBadgeAt then records when the badge may show
        // again.
        setTabBadgeAt(tab.getPosition(), false, null);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTokenRefreshed(String token) {
        Logger.debug("accessToken received");
        // Only stored; the next fetchProfileItem call sends it.
        accessToken = token;
    }

    @Override
    public void onDialogAction(String action) {
        // For "dialog_cashout" the invite URL is swapped for the cashback URL on the object
        // ProfileBackend.getCached returned, but only when the profile has an invite code, charge
        // credits and a cashback URL; that object is then shared.
        switch (action) {
            case "dialog_cashout":
                ProfileResponse profileResponse = ProfileBackend.getCached();
                if (profileResponse != null && profileResponse.profile.invite_code != null && profileResponse.profile.charge_credits != null && cashbackUrl != null) {
                    profileResponse.profile.invite_url = cashbackUrl;
                }
                Utils.shareInviteUrl(getContext(), profileResponse);
                break;
        }
    }

    @Override
    public void onCashbackUpdate() {
        // Clears the stored cashback URL and shows an update dialog that onUpdateRequested
        // deferred, if any.
        prefs.putString("cashback_url", null);
        if (updateDialogPending) {
            updateDialogPending = false;
            Update.showUpdateDialog(getActivity(), noticeResponse, pendingMarketingUpdate, pendingForceUpdate, this);
        }
    }

    /**
     * Implemented by the host activity: onSettingsChanged relays MooDialog settings actions and
     * onResumeRefresh follows each onResume that was not blocked.
     */
    public interface Listener {
        void onSettingsChanged();
        void onResumeRefresh();
    }


    /**
     * Ignores the broadcast when detached; otherwise it marks the logout so onResume stays idle
     * and runs the backend logout, whose result is handled in onBackendResult.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("logout onReceive:" + (getContext() == null));
            if (getContext() == null)
                return;
            loggingOut = true;
            worker.execute("login_backend.logout", null, ProfileFragment.this);
        }
    };

    BroadcastReceiver forceRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs whenever the "force_refresh" local broadcast arrives while registered.
            fetchProfileItem();
        }
    };

    /**
     * Does nothing until onAttach has created the worker; the Facebook token goes along only when
     * one has been received and is non-empty.
     */
    public void fetchProfileItem() {
        if (worker != null) {
            Bundle args = new Bundle();
            if (accessToken != null && !accessToken.isEmpty()) {
                args.putString("fb_access_token", accessToken);
            }

            worker.execute("profile_backend.get_item", args, this);
        }
    }

    /**
     * Order matters: sessions, caches, push subscription, jobs, HTTP state, Intercom and alarms
     * are ended first, then prefs and cookies are wiped, and only then is the login screen
     * started.
     */
    private void logoutLocally() {
        Facebook.logout();

        ProfileBackend.clear();
        ProfileBackend.setLoggedIn(false);
        OneSignal.setSubscription(false);
        LockerHelper.onLogout(getActivity());

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getContext()));
        dispatcher.cancelAll();

        Http.reset();

        logoutIntercom();
        cancelAlarms();

        AccountKit.logOut();

        // The remaining video count survives the wipe: a stored value of 12 is written back as 12;
        // with no stored value and a notice limit of 30, 30 is written; with no notice, 40.
        int videoWatched = 40;
        if (noticeResponse != null)
            videoWatched = prefs.getInt("viedo_watched_left", noticeResponse.video.limit);
        prefs.clear();
        prefs.putInt("viedo_watched_left", videoWatched);
        // Written after clear, so the login screen sees this value instead of no entry at all.
        prefs.putBoolean("login.first", false);

        Bundle args = new Bundle();
        args.putBoolean("fb_interstitial", true);

        CookieManager cookieManager = CookieManager.getInstance();
        // API 21 and later clear cookies asynchronously with an ignored callback, so the clearing
        // may still be running when the login activity starts; older versions use the synchronous
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    //do nothing
                }
            });
        } else {
            cookieManager.removeAllCookie();
        }
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.putExtras(args);
        // NEW_TASK with CLEAR_TASK drops the existing back stack, so Back from the login screen
        // cannot return to this profile.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * The dialog cannot be cancelled; OK finishes the activity only when the notice disallows
     * emulators, otherwise it just closes.
     */
    private void showEmulatorDialog(final NoticeResponse noticeResponse) {
        new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialog))
                .setCancelable(false)
                .setTitle(String.format(ResourcesUtil.getString(R.string.sorry), Utils.getAppName()))
                .setMessage(ResourcesUtil.getString(R.string.emulator_dialog_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the notice passed in, not the field, so a later notice fetch does
                        // not change this decision.
                        if (!noticeResponse.allow_emulator) {
                            if (getActivity() != null)
                                getActivity().finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Called from runBackgroundTask after a successful profile fetch; it subscribes the device to
     * push, tags the user, and saves the player id when it becomes available.
     */
    private void identifyUser(ProfileResponse profileResponse) {
        OneSignal.setSubscription(true);

        if (noticeResponse != null) {
            // The police tag is sent only when a notice has already been received; otherwise the
            // profile goes out without it.
            OneSignal.sendTag("is_police", String.valueOf(noticeResponse.is_police));
        }

        OneSignal.sendTag("member_id", profileResponse.profile.uid + "");

        // The callback fills playerId later, so registerIntercomUser can send a null player id if
        // it runs first.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String playerId, String registrationId) {
                Logger.info("User:" + playerId);

                ProfileFragment.this.playerId = playerId;
            }
        });
    }

    /**
     * Shows the text first, then compares the profile's coin balance, parsed with UK grouping, to
     * storedCoin. For example, stored 8,000 and new 10,500 give a gain of 2,500, logged as a
     * purchase of 2.5 USD; new 7,000 gives a spend of 1,000 credits. The new balance is then
     * stored.
     */
    private void updateCoins(String coin) {
        pointsView.setText(coin);

        // Without a full profile and an attached context only the text changes, and no analytics
        // event or stored balance is written.
        if (profileResponse == null
                || profileResponse.profile == null
                || profileResponse.profile.coin == null
                || getContext() == null)
            return;

        try {
            if (prefs == null)
                prefs = new SharedPreferencesUtil(getContext());
            int coinAmount = NumberFormat.getNumberInstance(Locale.UK).parse(profileResponse.profile.coin).intValue();
            // Zero means unknown, so the pref is consulted; if it is also zero this call only
            // records the balance and logs nothing.
            if (storedCoin == 0)
                storedCoin = prefs.getInt("stored_coin", 0);
            if (storedCoin != 0) {
                int delta = coinAmount - storedCoin;
                if (delta > 0) {
                    Logger.debug("facebook analytics logPurchase");
                    Analytics.getLogger().logPurchase(BigDecimal.valueOf((float) delta / 1000.0), Currency.getInstance("USD"));
                } else {
                    delta = storedCoin - coinAmount;
                    if (delta > 0) {
                        Logger.debug("facebook analytics spent credit");

                        Analytics.getLogger().logEvent("fb_mobile_spent_credits", delta);
                    }
                }
            }

            prefs.putInt("stored_coin", coinAmount);
            storedCoin = coinAmount;
        } catch (ParseException ignored) {
        }
    }

    /**
     * Register user to intercom.
     */
    private void registerIntercomUser(final Profile profile) {

        // Returns when detached, since prefs and the attribute update need a context.
        if (getContext() == null) {
            return;
        }

        // The pref carries the registration flag across instances, so the identity is registered
        // once until logoutIntercom resets it.
        if (prefs != null) {
            intercomRegistered = prefs.getBoolean("INTERCOM_REGISTERED", false);
        }

        if (!intercomRegistered) {

            // Registration runs off the main thread, and the flag is set only in onPostExecute;
            // the attribute update below starts right after execute and may reach Intercom before
            // registration finishes.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    UserAttributes userAttributes = new UserAttributes.Builder()
                            .withName(profile.u_name)
                            .withEmail(profile.u_mail)
                            .build();

                    Intercom.client().registerIdentifiedUser(new Registration()
                            .withUserId(String.valueOf(profile.uid))
                            .withUserAttributes(userAttributes));
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    if (prefs != null) {
                        prefs.putBoolean("INTERCOM_REGISTERED", true);
                        intercomRegistered = true;
                    }
                }
            }.execute(null, null, null);

        }

        // A coin string that fails to parse skips the whole attribute update and the redeem event,
        // not just the coins value.
        try {
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.UK);

            // The profile link in the attributes points at the debug or the release admin panel
            // according to Config.DEBUG, with member and session ids appended.
            String adminDomain = Config.DEBUG ? "http://test.admin.example/panel/?ty=profile&mid="
                    : "http://www.admin.example/panel/?ty=profile&mid=";
            String url = adminDomain + profile.uid + "&sid=" + profile.sid;

            UserAttributes userAttributes = new UserAttributes.Builder()
                    .withCustomAttribute("package", Utils.getPackageName())
                    .withCustomAttribute("coins", numberFormat.parse(profile.coin).intValue())
                    .withCustomAttribute("language", Utils.getLanguage())
                    .withCustomAttribute("gems", profile.gems)
                    .withCustomAttribute("profile", url)
                    .withCustomAttribute("location", profile.geo.isEmpty() ? Utils.getCountry() : profile.geo)
                    .withCustomAttribute("impressions", profile.stats != null ? profile.stats.impression : "")
                    .withCustomAttribute("clicks", profile.stats != null ? profile.stats.click : "")
                    .withCustomAttribute("register_at", profile.joined)
                    .withCustomAttribute("player_id", playerId)
                    .withEmail(profile.u_mail)
                    .build();

            Intercom.client().updateUser(userAttributes);

            // The redeem event is logged 2000 ms after the update; the handler and runnable are
            // kept so onDestroy can cancel it, and the data is cleared after logging so it is sent
            // only once.
            if (pendingRedeemData != null) {
                redeemHandler = new Handler();
                redeemRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Intercom.client().logEvent("redeem", pendingRedeemData);
                        pendingRedeemData = null;
                    }
                };
                redeemHandler.postDelayed(redeemRunnable, 2000);
            }
        } catch (ParseException ignored) {
        }
    }

    /**
     * Logout from intercom.
     */
    private void logoutIntercom() {
        // Any exception is swallowed, including a null prefs, so logout flows continue; in that
        // case the registered flag is not reset.
        try {
            Intercom.client().logout();
            prefs.putBoolean("INTERCOM_REGISTERED", false);
            intercomRegistered = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancel all alarms.
     */
    private void cancelAlarms() {
        // The alarm service is looked up on first use; each pending intent is cancelled only if
        // set.
        if (alarmManager == null)
            alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        if (alarmIntent != null)
            alarmManager.cancel(alarmIntent);

        if (refreshIntent != null)
            alarmManager.cancel(refreshIntent);
    }

    @Override
    public void onClick(View v) {
        // The coin icon and the VIP label share one action: both open the debug dialog in the
        // child fragment manager.
        if (v.getId() == R.id.coin || v.getId() == R.id.vip) {
            DebugDialog debugDialog = DebugDialog.newInstance(null);
            debugDialog.show(getChildFragmentManager(), "debug");
        } else if (v.getId() == R.id.profile_point) {
            startActivity(new Intent(getContext(), YoutubeActivity.class));
        }
    }

    @Override
    public Result runBackgroundTask(String id, Bundle args) {
        Result result = null;
        switch (id) {
            case "profile_backend.get_item":
                // A successful cached profile is shown at once, before the network request, so the
                // balance appears without waiting; the post runs on the main thread because views
                // are changed.
                final ProfileResponse cachedResponse = ProfileBackend.getCached();
                if (cachedResponse != null && cachedResponse.success) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (cachedResponse.profile != null) {
                                updateCoins(cachedResponse.profile.coin);
                                coinProgressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                // The profile result is handled here as well as in onBackendResult: push
                // identification and referral setup happen in this method, and the UI updates
                // there.
                result = profileBackend.getProfile(args);
                if (result.isSuccess()) {
                    profileResponse = (ProfileResponse) result.getData();
                    if (profileResponse.success) {
                        identifyUser(profileResponse);

                        try {
                            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.UK);
                            int coin = numberFormat.parse(profileResponse.profile.coin).intValue();
                            int enrollCoin = numberFormat.parse(profileResponse.profile.default_referrer_coin).intValue();
                            // The referral pref defaults to -1 for unset; the first non-null
                            // server value is stored and later values never replace it.
                            if (prefs.getInt("enable_referral", -1) < 0) {
                                if (profileResponse.profile.enable_referral_sdk != null) {
                                    prefs.putInt("enable_referral", profileResponse.profile.enable_referral_sdk);
                                }
                            }
                            // Referral setup needs a balance of at least default_referrer_coin: a
                            // coin balance of 500 with an enrolment amount of 1,000 skips it; it
                            // is enabled only when the stored flag is 1.
                            if (coin >= enrollCoin && getContext() != null) {
                                Ad.setupReferral(getContext(), prefs.getInt("enable_referral", -1) == 1);
                            }
                            // The tracking service then reports back through onTorvitoComplete and
                            // onTorvitoError.
                            TorvitoAdTrackingService.setServiceListener(this);
                        } catch (ParseException ignored) {
                        }
                    }
                }
                break;
            case "profile_backend.get_all_ads":
                result = adBackend.getAllAds();
                break;
            case "profile_backend.get_notice":
                result = noticeBackend.getNotice();
                break;
            case "login_backend.logout":
                result = loginBackend.logout();
                break;
        }

        return result;
    }

    @Override
    public void onBackendResult(String id, Result result) {
        switch (id) {
            case "profile_backend.get_item":
                if (result.isSuccess()) {

                    profileResponse = (ProfileResponse) result.getData();
                    if (profileResponse != null) {

                        if (profileResponse.success) {

                            // A shutdown notice stops all profile handling here, and the rest of
                            // this result is not applied.
                            if (noticeResponse != null && noticeResponse.shutdown) {
                                Utils.showShutdown(getActivity(), false);
                                return;
                            }
                            // The profile's intercom flag decides each time between registering
                            // with Intercom and logging out of it.
                            if (profileResponse.profile.intercom) {
                                registerIntercomUser(profileResponse.profile);
                            } else {
                                logoutIntercom();
                            }

                            if (profileResponse.profile.is_vip) {
                                vipView.setVisibility(View.VISIBLE);
                                coinIcon.setVisibility(View.GONE);
                            } else {
                                coinIcon.setVisibility(View.VISIBLE);
                                vipView.setVisibility(View.GONE);
                            }

                            // Runs before the tab refreshes, so a pending cashout dialog appears
                            // as soon as the profile is valid.
                            showCashoutDialog();
                            //fetch offer tab fragment
                            OfferTabFragment offerTabFragment =
                                    (OfferTabFragment) adapter.findFragment(ProfileAdapter.OFFER);

                            if (offerTabFragment != null)
                                offerTabFragment.fetchOffers(getActivity());//fetch offer list

                            //fetch history tab fragment
                            ProfileHistoryTabFragment historyTabFragment =
                                    (ProfileHistoryTabFragment) adapter.findFragment(ProfileAdapter.HISTORY);

                            if (historyTabFragment != null)
                                historyTabFragment.fetchHistory();

                            updateCoins(profileResponse.profile.coin);

                            // MoPub starts once per fragment instance with two rewarded-video
                            // network adapters; when it finishes, GDPR is forced to apply if the
                            // personal info manager exists.
                            if (!mopubInitialized && getActivity() != null) {
                                List<String> networksToInit = new ArrayList<>();
                                networksToInit.add(AdColonyRewardedVideo.class.getName());
                                networksToInit.add(AppLovinRewardedVideo.class.getName());
                                SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(Config.MOPUB_AD_UNIT_ID)
                                        .withNetworksToInit(networksToInit)
                                        .build();

                                MoPub.initializeSdk(getActivity(), sdkConfiguration, new SdkInitializationListener() {
                                    @Override
                                    public void onInitializationFinished() {
                                        final PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
                                        if (personalInformationManager != null) {
                                            personalInformationManager.forceGdprApplies();
                                        }
                                    }
                                });

                                mopubInitialized = true;
                            }

                            // Kept for the offer openers in the routing below, which need the
                            // member id.
                            memberId = String.valueOf(profileResponse.profile.uid);

                            // A page name left by ProfileActivity selects a tab, and for some
                            // names also opens an activity; any name not listed falls back to the
                            // offer tab.
                            if (ProfileActivity.selectedPage != null && !ProfileActivity.selectedPage.isEmpty()) {
                                switch (ProfileActivity.selectedPage) {
                                    case "redeem":
                                        viewPager.setCurrentItem(adapter.getTabIndex("redeem"));
                                        break;
                                    case "offer":
                                        viewPager.setCurrentItem(adapter.getTabIndex("offer"));
                                        break;
                                    case "history":
                                        viewPager.setCurrentItem(adapter.getTabIndex("history"));
                                        break;
                                    case "community":
                                        viewPager.setCurrentItem(adapter.getTabIndex("community"));
                                        break;
                                    case "gigs":
                                        viewPager.setCurrentItem(adapter.getTabIndex("offer"));
                                        Intent intent = new Intent(getContext(), GigsActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        break;
                                    case "invite":
                                        viewPager.setCurrentItem(adapter.getTabIndex("invite"));
                                        break;
                                    case "luckyDraw":
                                        viewPager.setCurrentItem(adapter.getTabIndex("redeem"));
                                        intent = new Intent(getContext(), LuckyDrawActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        break;
                                    case "video":
                                        viewPager.setCurrentItem(adapter.getTabIndex("offer"));
                                        startActivity(new Intent(getContext(), PassiveVideoActivity.class));
                                        break;
                                    case "faq":
                                        intent = new Intent(getContext(), WebviewActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        intent.putExtra("webview.type.page", "faq.page");
                                        startActivity(intent);
                                        break;
                                    case "obrorio":
                                        // Obrorio opens two seconds later. onDestroy removes the
                                        // post if the fragment goes first.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Ad.openObroRio();
                                            }
                                        }, 2000);
                                        break;
                                    // The member id from this profile identifies the user to the
                                    // opened offer page.
                                    case "adscendmedia":
                                        Ad.openAdscendMedia(getActivity(), memberId);
                                        break;
                                    case "peanutlabs":
                                        Ad.openPeanutLabs(getContext(), memberId);
                                        break;
                                    default:
                                        viewPager.setCurrentItem(adapter.getTabIndex("offer"));
                                        break;
                                }

                                //only one time use
                                ProfileActivity.selectedPage = null;
                            }
                        } else {
                            //not valid member
                            Snackbar.make(container, profileResponse.getMessage(), Snackbar.LENGTH_INDEFINITE).show();
                            // For a profile the server rejects, the message stays on screen and a
                            // local logout follows 5000 ms later; onDestroy cancels it if the
                            // fragment goes first.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    logoutLocally();
                                }
                            }, 5000);
                        }
                    }

                } else {
                    // Retry passes null args, so the retried request goes out without the Facebook
                    // token.
                    if (getContext() != null)
                        Snackbar.make(container, result.getError(), Snackbar.LENGTH_INDEFINITE)
                                .setAction(moo.locker.R.string.retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        worker.execute("profile_backend.get_item", null, ProfileFragment.this);
                                    }
                                }).show();
                }

                // Reached for every outcome except the shutdown return above, so the spinner is
                // hidden once any profile answer arrives.
                coinProgressBar.setVisibility(View.GONE);

                break;
            case "profile_backend.get_notice":

                if (result.isSuccess()) {
                    // On failure the retry snackbar is shown and the previous notice is kept,
                    // since the method returns before it is replaced.
                    noticeResponse = (NoticeResponse) result.getData();
                } else {
                    if (getContext() != null)
                        Snackbar.make(container, result.getError(), Snackbar.LENGTH_INDEFINITE).setAction(moo.locker.R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                worker.execute("profile_backend.get_notice", null, ProfileFragment.this);
                            }
                        }).show();
                    return;
                }

                // On an emulator only the dialog is shown, and the uninstall checks, update check
                // and tab setup are skipped for this result, even when emulators are allowed.
                if (noticeResponse != null && EmulatorUtil.isEmulator()) {
                    showEmulatorDialog(noticeResponse);
                    return;
                }

                if (noticeResponse != null) {
                    if (noticeResponse.uninstall != null) {
                        //ask to uninstall the first listed package that is installed
                        for (String pkgName : noticeResponse.uninstall) {
                            if (Utils.isPackageInstalled(pkgName)) {
                                Update.promptUninstall(getContext(), pkgName);
                                return;
                            }
                        }
                    }


                    // May call onUpdateRequested, which shows the update dialog now or defers it.
                    Update.check(getContext(), noticeResponse, this);

                    // A page link is routed only from a profile result, so one that waits is not
                    // throttled.
                    if (ProfileBackend.needsRefresh() || !TextUtils.isEmpty(ProfileActivity.selectedPage)) {
                        fetchProfileItem();
                    }

                    // First notice only: the help icon is shown in the action bar for non-police
                    // users, the adapter reloads its tabs, and the pager starts on the offer tab.
                    if (!tabsInitialized) {
                        tabsInitialized = true;

                        AppCompatActivity activity = ((AppCompatActivity) getActivity());
                        if (!noticeResponse.is_police) {
                            if (activity != null && !activity.isFinishing()) {
                                ActionBar actionbar = activity.getSupportActionBar();
                                if (actionbar != null) {
                                    actionbar.setTitle(null);
                                    actionbar.setHomeAsUpIndicator(R.drawable.ic_help);
                                    actionbar.setDisplayShowTitleEnabled(true);
                                    actionbar.setDisplayHomeAsUpEnabled(true);
                                }
                                activity.invalidateOptionsMenu();
                            }
                        }

                        adapter.reloadTabs();
                        // Posted so it runs after the tab views exist; child 0 of the TabLayout
                        // holds one view per tab, and weight 1 on each gives all tabs equal width.
                        tabLayout.post(new Runnable() {
                            @Override
                            public void run() {

                                ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);

                                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                                    View tab = slidingTabStrip.getChildAt(i);
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
                                    layoutParams.weight = 1;
                                    tab.setLayoutParams(layoutParams);
                                }

                            }
                        });
                        if (getContext() != null)
                            adapter.setupTabViews(tabLayout, getContext());
                        viewPager.setCurrentItem(adapter.getTabIndex("offer"));
                    }

                    //apply new settings
                    if (getActivity() != null && !getActivity().isFinishing())
                        ((ProfileActivity) getActivity()).applyLockerSettings(noticeResponse.lockscreen_app_priority, noticeResponse.allow_lockscreen_app_priority);
                }

                break;
            case "login_backend.logout":

                // On this failure path the ternary always picks logout_error and the user is
                // marked logged in again; clearing loggingOut lets onResume work again.
                if (!result.isSuccess()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Utils.showSnackbar(ResourcesUtil.getString(result.isSuccess() ? R.string.logout_success : R.string.logout_error), container);
                    ProfileBackend.setLoggedIn(!result.isSuccess());
                    loggingOut = false;
                    return;
                }

                // A successful logout waits 3000 ms before wiping local state and opening the
                // login screen; onDestroy drops the post if the fragment goes first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        logoutLocally();
                    }
                }, 3000);
                break;
        }

    }

    /**
     * The dialog shows at once only when no cashback URL is pending and the fragment is not
     * paused; otherwise its options are saved and onCashbackUpdate shows it later. For example, a
     * forced update that arrives while paused is deferred with pendingForceUpdate true.
     */
    @Override
    public void onUpdateRequested(boolean available, boolean marketing, boolean force) {

        if (available && cashbackUrl == null && !paused) {
            Update.showUpdateDialog(getActivity(), noticeResponse, marketing, force, this);
        } else if (available) {
            pendingMarketingUpdate = marketing;
            pendingForceUpdate = force;
            updateDialogPending = true;
        }
    }

    @Override
    public void onSettingsAction() {
        if (listener != null)
            listener.onSettingsChanged();
    }

    @Override
    public void onTorvitoComplete(String result) {
        // A completed tracking call clears the retry flag that onTorvitoError sets.
        prefs.putBoolean("RETRY_TRACKING", false);
    }

    @Override
    public void onTorvitoError(String message) {
        // The member is reported as 0 when no profile has been loaded yet.
        Analytics.trackEvent("Referral", "tracking url", "member:" + (profileResponse != null ? profileResponse.profile.uid : 0) + ", error:" + message);
        prefs.putBoolean("RETRY_TRACKING", true);
    }

    /**
     * Reads the pending cashout data from prefs, and shows the proof dialog only when an image is
     * stored, the activity is alive and the fragment is not paused. The image pref is cleared
     * after showing, so each stored image appears once.
     */
    private void showCashoutDialog() {
        cashbackImage = prefs.getString("cashback_image", null);
        cashbackUrl = prefs.getString("cashback_url", null);

        String name = prefs.getString("cashout_name", null);
        String coins = prefs.getString("cashout_coins", null);
        String gems = prefs.getString("cashout_gem", null);

        if (getActivity() != null && !getActivity().isFinishing() && cashbackImage != null && !paused) {
            String content = null;
            Bundle args = new Bundle();
            args.putString("dialog_type", "dialog_cashout");
            args.putString("cashout_image_url", cashbackImage);
            // The image fills the dialog only when a cashback URL is present.
            args.putBoolean("cashout_image_fill_parent", cashbackUrl != null);

            if (name != null) {
                String amount = null;
                // Coins win over gems when both are stored; the referral total is referral_gem
                // times referral_gem_steps, so 50 and 4 give 200.
                if (coins != null)
                    amount = coins + " " + ResourcesUtil.getString(R.string.coin);
                else if (gems != null)
                    amount = gems + " " + ResourcesUtil.getString(R.string.gem);
                content = String.format(ResourcesUtil.getString(R.string.cashout_dialog_content), name, amount + "", profileResponse.profile.referral_gem * profileResponse.profile.referral_gem_steps, profileResponse.profile.lifetime_earned);
                if (content != null)
                    args.putString("dialog_content", content);
                prefs.putString("cashout_name", null);
                prefs.putString("cashout_coins", null);
            }

            MooDialog mooDialog = MooDialog.newInstance(this, args);
            mooDialog.show(getFragmentManager(), "cashout_proof_dialog");

            prefs.putString("cashback_image", null);
        }
    }

    /**
     * Maps a tab key to its index through the adapter and sets that tab's badge.
     */
    public void setTabBadge(String key, boolean show, String tag) {
        setTabBadgeAt(adapter.getTabIndex(key), show, tag);
    }

    /**
     * Showing a badge stores a pref key as its tag. Hiding a visible, tagged badge writes the next
     * Tuesday at 10:00 under that key. From a Wednesday the loop adds six days; on a Tuesday at
     * 14:00 today's 10:00 has passed, so seven days are added; on a Tuesday at 09:00 today's 10:00
     * is kept.
     */
    private void setTabBadgeAt(int position, boolean show, String showKey) {

        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null && tab.getCustomView() != null) {
            View badgeContainer = tab.getCustomView().findViewById(R.id.badgeCotainer);
            if (badgeContainer != null) {
                if (show) {
                    badgeContainer.setVisibility(View.VISIBLE);
                    badgeContainer.setTag(showKey);
                } else {

                    // Untagged or already hidden badges are left alone, so selecting a tab without
                    // a badge writes no pref.
                    if (badgeContainer.getVisibility() == View.VISIBLE && badgeContainer.getTag() != null) {

                        badgeContainer.setVisibility(View.GONE);

                        Calendar date = Utils.toCalendar(Utils.now());
                        //find next Tuesday
                        while (date.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY) {
                            Logger.debug("add one day");
                            date.add(Calendar.DATE, 1);
                        }
                        //now it is Tuesday
                        date.set(Calendar.HOUR_OF_DAY, 10);
                        date.set(Calendar.MINUTE, 0);
                        date.set(Calendar.SECOND, 0);

                        if (date.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
                            // Only reached on a Tuesday; a time already past 10:00 moves the date
                            // a week ahead.
                            if (Utils.toCalendar(Utils.now()).after(date)) {
                                date.add(Calendar.DATE, 7);
                            }
                        }

                        if (prefs == null)
                            prefs = new SharedPreferencesUtil(getContext());
                        prefs.putLong((String) badgeContainer.getTag(), date.getTimeInMillis());
                    }
                }
            }
        }
    }

    @Override
    public void onPageIndexChanged(int id, int index, boolean show) {
    }
}
