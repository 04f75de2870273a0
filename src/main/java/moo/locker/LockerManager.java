package moo.locker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class LockerManager {
    public interface Callback {
        void enableLockscreenSetting();

        void disableLockscreen();

        void dismissProfile();
    }

    public LockerManager(Context context) {
    }

    public static boolean isEnabled(Context context) {
        return false;
    }

    public static boolean isPermissionMissing(Context context, boolean strict) {
        return false;
    }

    public static void showPermissionRequest(Activity activity, boolean fromSettings) {
    }

    public static void enable(Context context) {
    }

    public static void disable(Context context) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
    }

    public void setShowToolbar(boolean showToolbar) {
    }

    public void setTestMode(boolean testMode) {
    }

    public void setAppKey(String appKey) {
    }

    public void setStyle(int style) {
    }

    public void setUserId(String userId) {
    }

    public void setNotices(String notices) {
    }

    public void setHeaders(Map<String, String> headers) {
    }

    public void setApiUrl(String apiUrl) {
    }

    public void setDebug(boolean debug) {
    }

    public void setConfig(String config) {
    }
}
