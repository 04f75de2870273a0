package torvito.common;

import android.content.Context;

import torvito.util.SharedPreferencesUtil;

public class AppUsageStateManager {
    /** Remembers that the member turned app usage tracking on. */
    public static void startTracking(Context context) {
        new SharedPreferencesUtil(context).putBoolean("app_usage_tracking", true);
    }
}
