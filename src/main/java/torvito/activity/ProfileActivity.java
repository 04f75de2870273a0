/*
 * Hosts the signed-in user's profile screen. onCreate sends a logged-out user to LoginActivity;
 * otherwise it routes the launch extras through onNewIntent, adds a ProfileFragment and registers
 * a package receiver on Android O and later. onNewIntent acts on the first matching extra key: it
 * opens ads, apps or web pages, or sets the public static selectedPage and openedFrom flags. On a
 * back press the fragment back stack is popped first. Otherwise the lockscreen may be disabled and
 * locker permission requested, a promotion page may open at most once per five days, or the
 * activity finishes. The setting_enable_lockscreen preference and LockerManager are kept in step
 * through disableLockscreen, enableLockscreenSetting and applyLockerSettings.
 */
package torvito.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;

import torvito.backend.InstalledBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.Ad;
import torvito.backend.model.ProfileResponse;
import torvito.common.AppUsageStateManager;
import torvito.common.Facebook;
import torvito.common.Update;
import torvito.core.Analytics;
import torvito.core.App;
import torvito.core.Config;
import torvito.core.Http;
import torvito.core.Logger;
import torvito.fragment.ProfileFragment;
import torvito.receiver.InstalledReceiver;
import torvito.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.moolocker.R;

import io.intercom.android.sdk.Intercom;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

import moo.locker.LockerManager;

public class ProfileActivity extends AppCompatActivity implements ProfileFragment.Listener, LockerManager.Callback {
  private SharedPreferencesUtil prefs;
  private CoordinatorLayout snackbarLayout;
  private LockerManager lockerManager;
  /**
   * Public and static, so these values outlive this instance; onNewIntent only ever sets them, and
   * nothing in this class resets them to their defaults.
   */
  public static String selectedPage = "";
  public static boolean openedFromHistory = false;
  public static boolean openedFromInvite = false;
  public static boolean openedFromRedeem = false;
  /**
   * Read from profile.first in onCreate, before onPause or onBackPressed write false, so it is
   * true only on the first profile visit.
   */
  private boolean firstLaunch;
  private static final String[] storagePermissions = {
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
  };

  private BroadcastReceiver installReceiver;

  // set once the locker prompt was shown on back press; suppresses the invite promotion afterwards
  private boolean lockDismissed = false;

  @Override
  protected void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    Window window = getWindow();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(ResourcesUtil.getColor(R.color.secondary));
    }
    setContentView(R.layout.activity_profile);
    window.setBackgroundDrawable(null);
    CookieSyncManager.createInstance(this);
    prefs = new SharedPreferencesUtil(this);
    firstLaunch = prefs.getBoolean("profile.first", true);
    // Set Snackbar layout
    snackbarLayout = (CoordinatorLayout) findViewById(R.id.snackbar);
    // The redirect clears the task and returns before the fragment, Intercom setup and install
    // receiver are set up, so none of them exist after a logged-out start;
    // unregisterInstallReceiver copes through its null check.
    if (!ProfileBackend.isLoggedIn()) {
      Intent intent = new Intent(this, LoginActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
      return;
    }
    // Runs before the fragment bundle is built, so a profile.history extra has already set
    // openedFromHistory by the time is_complete_page is filled.
    onNewIntent(getIntent());
    FragmentManager fragmentManager = getSupportFragmentManager();
    FrameLayout profileFragmentLayout = (FrameLayout) findViewById(R.id.profile_fragment_placeholder);
    // Only on a fresh start; after recreation the fragment manager restores the existing
    // profile_tag fragment instead of adding a second one.
    if (savedInstance == null) {
      Bundle bundle = new Bundle();
      bundle.putBoolean("is_complete_page", openedFromHistory);
      fragmentManager.beginTransaction()
          .replace(R.id.profile_fragment_placeholder, ProfileFragment.newInstance(bundle), "profile_tag")
          .commit();
    }

    ProfileResponse loggedUser = ProfileBackend.getProfile();
    if (loggedUser != null && loggedUser.profile != null && loggedUser.profile.intercom) {
      // Process any pending Intercom push message
      Intercom.client().handlePushMessage();
      Intercom.client().setLauncherVisibility(Intercom.GONE);
    }
    // A package extra still present here was not consumed by the launch branch of onNewIntent,
    // which removes it after reporting; here the launch is only reported and the app is not
    // started.
    Intent i = getIntent();
    if (i != null) {
      Bundle bundle = i.getExtras();
      if (bundle != null) {
        if (bundle.containsKey("package")) {
          String pack = bundle.getString("package");
          InstalledBackend.reportLaunch(this, pack, 5);
        }
      }
    }

    // The lockscreen enable state goes to Analytics only once, guarded by the
    // profile.lockscreen.first flag that is cleared straight after.
    if (prefs.getBoolean("profile.lockscreen.first", true)) {
      Analytics
          .trackEvent("lockscreen", "enable", String.valueOf(prefs.getBoolean("setting_enable_lockscreen", true)));
      prefs.putBoolean("profile.lockscreen.first", false);
    }

    registerInstallReceiver();
  }

  @Override
  protected void onResume() {
    super.onResume();
    CookieSyncManager.getInstance().startSync();
    // A promotion type left in preferences opens the promotion web page once; clearing the key
    // afterwards keeps later resumes from opening it again.
    String page = prefs.getString("promotion", "");
    if (!page.isEmpty()) {
      Intent webviewIntent = new Intent(this, WebviewActivity.class);
      webviewIntent.putExtra("webview.type.page", "promotion_page");
      webviewIntent.putExtra("promotion_type", prefs.getString("promotion", ""));
      startActivity(webviewIntent);
      prefs.putString("promotion", "");
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    LockerManager.onActivityResult(requestCode, resultCode, intent, this);
    Facebook.onActivityResult(requestCode, resultCode, intent);
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    LockerManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onNewIntent(Intent intent) {
    Bundle extras = intent.getExtras();
    if (extras != null) {
      // Handle lockscreen ad here
      if (extras.containsKey("lockscreen_ad")) {
        // The ad arrives as a JSON string and is parsed into the backend Ad model before
        // torvito.common.Ad.open shows it.
        torvito.common.Ad
            .open(this, App.getJsonParser().fromJson(extras.getString("lockscreen_ad"), Ad.class), extras.getString("lockscreen_url"), false);
        // Removed so that a later pass over the same intent does not open the ad again.
        intent.removeExtra("lockscreen_ad");
        intent.removeExtra("lockscreen_url");
      } else if (extras.containsKey("profile.history")) {
        if (extras.getBoolean("profile.history", false)) {
          openedFromHistory = true;
        }
      } else if (extras.containsKey("profile.invite")) {
        if (extras.getBoolean("profile.invite", false)) {
          openedFromInvite = true;
        }
      } else if (extras.containsKey("profile.redeem")) {
        if (extras.getBoolean("profile.redeem", false)) {
          openedFromRedeem = true;
        }
      } else if (extras.containsKey("package")) {
        String pack = extras.getString("package");
        PackageManager manager = getPackageManager();
        // getLaunchIntentForPackage returns null when the package has no launchable activity; the
        // catch below answers a NullPointerException with a package-not-found snackbar instead of
        // crashing.
        Intent i = manager.getLaunchIntentForPackage(pack);
        try {
          startActivity(i);
          InstalledBackend.reportLaunch(this, pack, 5);
          intent.setAction("");
          // reported here, so onCreate does not report it again
          intent.removeExtra("package");
        } catch (NullPointerException ex) {
          if (getApplicationContext() != null) {
            Utils.showSnackbar(getApplicationContext().getString(R.string.package_not_found), snackbarLayout);
          }
        }
      } else if (extras.containsKey("app.usage.permission")) {
        // Tracking starts only when the extra is true, but the history page is selected either
        // way.
        if (extras.getBoolean("app.usage.permission")) {
          AppUsageStateManager.startTracking(getApplicationContext());
        }
        selectedPage = "profile.history";
      } else if (extras.containsKey("tracking_url")) {
        // The tracking page opens through DelayHandler 1000 ms later instead of inline, and the
        // extras bundle travels with the handler.
        Handler handler = new DelayHandler(this, extras);
        Message message = handler.obtainMessage();
        message.what = 0;
        handler.sendMessageDelayed(message, 1000);
      } else if (extras.containsKey("profile.viewpager.page") && extras.containsKey("other_url")) {
        String page = extras.getString("profile.viewpager.page");
        if (page != null && page.equalsIgnoreCase("gigs")) {
          Intent i = new Intent(this, GigsActivity.class);
          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
          i.putExtra("other_url", extras.getString("other_url"));
          // Removed from the activity's own intent, the one onCreate passes in and re-reads.
          getIntent().removeExtra("other_url");
          startActivity(i);
          selectedPage = "offer";
        } else if (page != null && page.equalsIgnoreCase("luckyDraw")) {
          Intent i = new Intent(this, LuckyDrawActivity.class);
          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
          i.putExtra("other_url", extras.getString("other_url"));
          getIntent().removeExtra("other_url");
          startActivity(i);
          selectedPage = "redeem";
        } else if (page != null && page.equalsIgnoreCase("redeem")) {
          Intent i = new Intent(this, WebviewActivity.class);
          i.putExtra("webview.type.page", "redeem.type.page");
          // The redeem page receives the other_url value under the tracking_url key.
          i.putExtra("tracking_url", extras.getString("other_url"));
          startActivity(i);
          selectedPage = "redeem";
        }
      } else if (extras.containsKey("other_url")) {
        openTrackingPage(extras);
      } else if (extras.containsKey("profile.viewpager.page")) {
        selectedPage = extras.getString("profile.viewpager.page");
        Logger.debug("sSelectedPage:" + selectedPage);
      }
    }
  }

  /**
   * Static with a weak reference, so the pending message does not keep a destroyed activity alive;
   * if the activity is gone when the message fires, nothing is opened.
   */
  private static class DelayHandler extends Handler {
    private final WeakReference<ProfileActivity> activityRef;
    private final Bundle extras;

    DelayHandler(ProfileActivity activity, Bundle bundle) {
      activityRef = new WeakReference<>(activity);
      this.extras = bundle;
    }

    @Override
    public void handleMessage(Message msg) {
      ProfileActivity activity = activityRef.get();
      if (activity != null) {
        activity.openTrackingPage(extras);
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Clears the first-launch marker on every pause, so the next onCreate sees firstLaunch as
    // false.
    prefs.putBoolean("profile.first", false);
    CookieSyncManager.getInstance().stopSync();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Update.dismiss();
    unregisterInstallReceiver();
  }

  @Override
  public void onBackPressed() {
    if (firstLaunch) {
      firstLaunch = false;
      prefs.putBoolean("profile.first", false);
    }
    boolean finish = false;
    if (!isFinishing()) {
      FragmentManager fm = getSupportFragmentManager();
      int count = fm.getBackStackEntryCount();
      // Any back stack entry means the whole stack is popped at once and nothing else happens on
      // this press.
      if (count > 0) {
        popFragmentBackStack();
        return;
      }

      boolean enableLockscreen = prefs.getBoolean("setting_enable_lockscreen", false);
      if (prefs == null) {
        prefs = new SharedPreferencesUtil(this);
      }
      // && binds tighter than ||, so this is true when the locker is enabled but its permission is
      // missing, or when the setting is off and the permission is missing; either way the
      // permission must be missing.
      boolean lockscreen =
          !isFinishing() && LockerManager.isEnabled(this) && LockerManager.isPermissionMissing(this, false)
              || !enableLockscreen && LockerManager.isPermissionMissing(this, false);
      ProfileResponse loggedUser = ProfileBackend.getProfile();
      if (lockscreen && loggedUser != null) {
        disableLockscreen();
        // When the prompt is shown the activity stays open and lockDismissed blocks the promotion
        // on later presses; when Config disables prompts, the press finishes the activity.
        if (!Config.lockerPromptDisabled) {
          LockerManager.showPermissionRequest(this, false);
          lockDismissed = true;
        } else {
          finish = true;
        }
      } else {
        if (shouldShowInvitePromotion() && !lockDismissed) {
          Intent webviewIntent = new Intent(this, WebviewActivity.class);
          webviewIntent.putExtra("webview.type.page", "promotion_page");
          String promotionType;
          // The promotion type is chosen in this order: no profile gives invite, an active
          // double-coin period gives double_coin, and otherwise the coin balance decides.
          if (loggedUser == null || loggedUser.profile == null) {
            promotionType = "invite";
          } else if (ProfileBackend.isDoubleCoinActive()) {
            promotionType = "double_coin";
          } else {
            try {
              // The US locale lets grouping commas parse, so "1,250" gives 1250 and invite while
              // "20" gives no_earn; an unparseable balance falls back to invite.
              NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
              int coin = format.parse(loggedUser.profile.coin).intValue();
              if (coin <= 20) {
                promotionType = "no_earn";
              } else {
                promotionType = "invite";
              }
            } catch (ParseException e) {
              e.printStackTrace();
              promotionType = "invite";
            }
          }
          webviewIntent.putExtra("promotion_type", promotionType);
          startActivity(webviewIntent);
          // Storing the current time restarts the five-day wait that shouldShowInvitePromotion
          // checks.
          prefs.putInt("pref_promotion_invite_timestamp", Utils.getCurrentTimestamp());
        } else {
          finish = true;
        }
      }
    } else {
      finish = true;
    }
    if (finish) {
      finish();
    }
  }

  /**
   * True once the current time is past the stored pref_promotion_invite_timestamp, converted by
   * Utils.toCalendar, plus five days (3600 * 24 * 5 = 432000 seconds).
   */
  private boolean shouldShowInvitePromotion() {
    if (prefs == null) {
      prefs = new SharedPreferencesUtil(getApplicationContext());
    }

    Calendar calendar = Utils.toCalendar(prefs.getInt("pref_promotion_invite_timestamp", 0));
    // five days after the stored invite promotion timestamp
    calendar.add(Calendar.SECOND, 3600 * 24 * 5);

    Calendar now = Calendar.getInstance();
    return now.after(calendar);
  }

  private void popFragmentBackStack() {
    // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry, returning to the root fragment
    // in one step.
    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }

  private void openTrackingPage(Bundle bundle) {
    Intent i = new Intent(this, WebviewActivity.class);
    // tracking_url wins when both keys exist; each key is removed from the activity's intent so it
    // is not opened again when that intent is processed later.
    if (bundle.containsKey("tracking_url")) {
      String url = bundle.getString("tracking_url");
      i.putExtra("webview.type.page", "offer.page");
      i.putExtra("tracking_url", url);
      getIntent().removeExtra("tracking_url");
    } else if (bundle.containsKey("other_url")) {
      String url = bundle.getString("other_url");
      i.putExtra("webview.type.page", "other_page");
      i.putExtra("other_url", url);
      getIntent().removeExtra("other_url");
    }
    startActivity(i);
  }

  @Override
  public void onResumeRefresh() {
    invalidateOptionsMenu();
  }

  @Override
  public void onSettingsChanged() {
    // A settings change closes the profile screen.
    finish();
  }

  /**
   * Configures the shared LockerManager from App with Config, user id, notices and HTTP headers,
   * then reconciles it with the stored setting. A missing permission disables the lockscreen,
   * while a stored enabled setting with an inactive locker turns the locker on.
   */
  public void applyLockerSettings(int lockerStyle, boolean showToolbar) {
    if (getApplicationContext() != null) {
      lockerManager = App.getLockerManager();
      lockerManager.setShowToolbar(showToolbar);
      lockerManager.setTestMode(false);
      lockerManager.setAppKey(Config.appKey);
      lockerManager.setStyle(lockerStyle);
      lockerManager.setUserId(ProfileBackend.getUserId());
      lockerManager.setNotices(App.getJsonParser().toJson(NoticeBackend.getNotices()));
      lockerManager.setHeaders(Http.getHeaders());
      lockerManager.setApiUrl(Config.apiUrl);
      lockerManager.setDebug(true);
      // The locker config is applied only when present and non-empty; otherwise the manager keeps
      // whatever config it already had.
      if (Config.lockerConfig != null && !Config.lockerConfig.isEmpty()) {
        lockerManager.setConfig(Config.lockerConfig);
      }

      if (prefs == null) {
        prefs = new SharedPreferencesUtil(this);
      }
      boolean enableLockscreen = prefs.getBoolean("setting_enable_lockscreen", false);
      if ((LockerManager.isEnabled(this) && LockerManager.isPermissionMissing(this, false))
          || !enableLockscreen && LockerManager.isPermissionMissing(this, false)) {
        disableLockscreen();
        if (Config.lockerPromptDisabled) {
          LockerManager.showPermissionRequest(this, false);
        }
      } else if (enableLockscreen && !LockerManager.isEnabled(this)) {
        enableLockscreenSetting();
        LockerManager.enable(this);
      }
    }
  }

  @Override
  public void enableLockscreenSetting() {
    if (prefs == null) {
      prefs = new SharedPreferencesUtil(this);
    }
    prefs.putBoolean("setting_enable_lockscreen", true);
  }

  @Override
  public void disableLockscreen() {
    if (prefs == null) {
      prefs = new SharedPreferencesUtil(this);
    }
    prefs.putBoolean("setting_enable_lockscreen", false);
    LockerManager.disable(this);
  }

  @Override
  public void dismissProfile() {
    finish();
  }

  private void registerInstallReceiver() {
    // Registered at runtime only on Android O and later, matching the version check in
    // unregisterInstallReceiver. The field stays null on older versions, or when onCreate returned
    // early for login.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      installReceiver = new InstalledReceiver();
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
      intentFilter.addAction(Intent.ACTION_INSTALL_PACKAGE);
      intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
      intentFilter.addDataScheme("package");
      registerReceiver(installReceiver, intentFilter);
    }
  }

  private void unregisterInstallReceiver() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (installReceiver != null) {
        unregisterReceiver(installReceiver);
      }
    }
  }
}
