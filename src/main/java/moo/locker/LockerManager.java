/*
 * Keeps the locker's on/off flag and its settings in the private "moo_locker" preferences, and
 * runs the overlay-permission round trip. showPermissionRequest opens the system overlay screen
 * under REQUEST_OVERLAY, and the activity forwards its result callbacks here. The shared handler
 * then checks the permission itself and reports through the activity's Callback. Each setter
 * writes one key with apply(), which updates memory at once and writes to disk in the background.
 */
package moo.locker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Map;

import org.json.JSONObject;

/**
 * The locker's state and configuration, kept in the locker's own preferences for the lockscreen.
 */
public class LockerManager {
    static final String PREFS = "moo_locker";
    /**
     * Marks the overlay screen's result; results under any other request code are ignored.
     */
    private static final int REQUEST_OVERLAY = 7301;

    private final SharedPreferences prefs;

    /**
     * Implemented by the activity that asks for the permission; results for any other activity are
     * dropped.
     */
    public interface Callback {
        void enableLockscreenSetting();

        void disableLockscreen();

        void dismissProfile();
    }

    public LockerManager(Context context) {
        prefs = prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(Context context) {
        // Off until enable() has run.
        return prefs(context).getBoolean("enabled", false);
    }

    public static boolean isPermissionMissing(Context context, boolean strict) {
        // Before Android 6.0 the overlay permission is granted at install, so it is never reported
        // missing there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context);
    }

    public static void showPermissionRequest(Activity activity, boolean fromSettings) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_OVERLAY);
    }

    public static void enable(Context context) {
        prefs(context).edit().putBoolean("enabled", true).apply();
    }

    public static void disable(Context context) {
        prefs(context).edit().putBoolean("enabled", false).apply();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        onPermissionResult(requestCode, activity);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        // Routed to the same check as onActivityResult, so either callback reaches the same
        // decision.
        onPermissionResult(requestCode, activity);
    }

    // The overlay screen gives no result code, so the permission itself is checked. Granted: the
    // lockscreen is switched on. Refused: it stays off and the profile closes.
    private static void onPermissionResult(int requestCode, Activity activity) {
        if (requestCode != REQUEST_OVERLAY || !(activity instanceof Callback)) {
            return;
        }
        Callback callback = (Callback) activity;
        if (isPermissionMissing(activity, false)) {
            callback.disableLockscreen();
            callback.dismissProfile();
        } else {
            callback.enableLockscreenSetting();
            // Runs after the callback; once this returns, isEnabled reads true.
            enable(activity);
        }
    }

    public void setShowToolbar(boolean showToolbar) {
        prefs.edit().putBoolean("show_toolbar", showToolbar).apply();
    }

    public void setTestMode(boolean testMode) {
        prefs.edit().putBoolean("test_mode", testMode).apply();
    }

    public void setAppKey(String appKey) {
        prefs.edit().putString("app_key", appKey).apply();
    }

    public void setStyle(int style) {
        prefs.edit().putInt("style", style).apply();
    }

    public void setUserId(String userId) {
        prefs.edit().putString("user_id", userId).apply();
    }

    public void setNotices(String notices) {
        prefs.edit().putString("notices", notices).apply();
    }

    public void setHeaders(Map<String, String> headers) {
        // The map is stored as one JSON object string, e.g. {X-Id=7} becomes {"X-Id":"7"}.
        prefs.edit().putString("headers", new JSONObject(headers).toString()).apply();
    }

    public void setApiUrl(String apiUrl) {
        prefs.edit().putString("api_url", apiUrl).apply();
    }

    public void setDebug(boolean debug) {
        prefs.edit().putBoolean("debug", debug).apply();
    }

    public void setConfig(String config) {
        prefs.edit().putString("config", config).apply();
    }
}
