package moo.locker;

import android.app.Activity;
import android.content.Context;

public class LockerHelper {
    /** Turns the locker off and drops the member's locker configuration. */
    public static void onLogout(Activity activity) {
        activity.getSharedPreferences(LockerManager.PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
