/*
 * Shows a two-page onboarding pager with a login button that starts the Facebook login. On
 * success, the returned parameters go to a BackgroundWorker under the id login_backend.login, and
 * its runBackgroundTask calls LoginBackend.login. onBackendResult then marks the profile logged in
 * and opens ProfileActivity in a cleared task, or shows the error as a toast.
 */
package torvito.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import torvito.backend.LoginBackend;
import torvito.backend.ProfileBackend;
import torvito.common.Facebook;
import torvito.core.BackgroundWorker;
import torvito.core.Result;
import torvito.fragment.BoardingFragment;

import com.moolocker.R;

public class LoginActivity extends AppCompatActivity implements Facebook.Listener, BackgroundWorker.Callbacks {
  private final LoginBackend loginBackend = new LoginBackend();
  private BackgroundWorker worker;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    worker = new BackgroundWorker(this);
    ViewPager pager = (ViewPager) findViewById(R.id.login_pager);
    pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
      @Override
      public Fragment getItem(int position) {
        return BoardingFragment.newInstance(position);
      }

      @Override
      public int getCount() {
        return 2;
      }
    });
    findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Facebook.login(LoginActivity.this, LoginActivity.this);
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarding lets Facebook finish its login and report back through onLoginSuccess or
    // onLoginError.
    Facebook.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onLoginSuccess(Bundle params) {
    worker.execute("login_backend.login", params, this);
  }

  @Override
  public void onLoginError(Exception ex, String msg) {
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
  }

  @Override
  public Result runBackgroundTask(String id, Bundle args) {
    // The id is ignored, so every task this worker runs is the login call.
    return loginBackend.login(args);
  }

  @Override
  public void onBackendResult(String id, Result result) {
    if (!result.isSuccess()) {
      // Reuses the login error path with no exception, so the backend's message shows as a toast.
      onLoginError(null, result.getError());
      return;
    }
    ProfileBackend.setLoggedIn(true);
    Intent intent = new Intent(this, ProfileActivity.class);
    // NEW_TASK with CLEAR_TASK removes the login screen and everything below it, so the back key
    // cannot return here.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    finish();
  }
}
