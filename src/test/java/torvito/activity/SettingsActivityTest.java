/*
 * Checks the settings screen: the lockscreen switch turns the stored setting and the locker on and
 * off together. Tapping logout sends a local "setting_activit_logout" broadcast and closes the
 * screen.
 */
package torvito.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CompoundButton;

import com.moolocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import moo.locker.LockerManager;
import torvito.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Test
    public void lockscreenSwitchAndLogout() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        CompoundButton lockscreen = (CompoundButton) activity.findViewById(R.id.settings_lockscreen);
        lockscreen.performClick();
        // The first click must write the setting as well as enable the locker.
        assertTrue(new SharedPreferencesUtil(activity).getBoolean("setting_enable_lockscreen", false));
        assertTrue(LockerManager.isEnabled(activity));
        lockscreen.performClick();
        assertFalse(LockerManager.isEnabled(activity));

        // Uses a one-element array so the anonymous receiver can record that it ran.
        final boolean[] received = {false};
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = true;
            }
        }, new IntentFilter("setting_activit_logout"));
        activity.findViewById(R.id.settings_logout).performClick();
        // LocalBroadcastManager hands broadcasts out through the main looper, so the looper must
        // run before the flag is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(received[0]);
        assertTrue(activity.isFinishing());
    }
}
