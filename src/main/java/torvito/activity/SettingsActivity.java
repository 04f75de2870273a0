/*
 * Screen with a lockscreen switch and a logout button. The switch starts from the saved
 * preference, and on each change it saves the new state and enables or disables the locker to
 * match. Logout is only announced as a local broadcast before the screen closes.
 */
package torvito.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;

import torvito.util.SharedPreferencesUtil;

import com.moolocker.R;

import moo.locker.LockerManager;

public class SettingsActivity extends AppCompatActivity {
  private SharedPreferencesUtil prefs;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    prefs = new SharedPreferencesUtil(this);
    CompoundButton lockscreen = (CompoundButton) findViewById(R.id.settings_lockscreen);
    // Set before the listener is attached, so restoring the saved state does not call the locker;
    // with no saved value the switch starts off.
    lockscreen.setChecked(prefs.getBoolean("setting_enable_lockscreen", false));
    lockscreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        prefs.putBoolean("setting_enable_lockscreen", checked);
        if (checked) {
          LockerManager.enable(SettingsActivity.this);
        } else {
          LockerManager.disable(SettingsActivity.this);
        }
      }
    });
    findViewById(R.id.settings_logout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(new Intent("setting_activit_logout"));
        finish();
      }
    });
  }
}
