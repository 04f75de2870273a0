package torvito.common;

import android.content.Context;

public class AppUsageStateManager {
    public static void startTracking(Context context) {
    }
}
