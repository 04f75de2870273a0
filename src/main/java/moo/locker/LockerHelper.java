package moo.locker;

import android.app.Activity;

public class LockerHelper {
    public static void onLogout(Activity activity) {
    }
}
