/*
 * Hosts one web page fragment chosen by the webview.type.page extra. The gigs page gets
 * GigsWebViewFragment, and every other value, including none, gets FaqWebViewFragment; both get
 * the extras as their arguments. Back and the up arrow first let the gigs fragment step back.
 */
package torvito.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.moolocker.R;

import torvito.backend.Link;
import torvito.fragment.FaqWebViewFragment;
import torvito.fragment.GigsWebViewFragment;

public class WebviewActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview);
    // After recreation the fragment manager restores the fragment already in the container, so
    // adding another here would stack a second one.
    if (savedInstanceState != null) {
      return;
    }

    // faq, offer, redeem and other pages show their tracking_url or other_url in the faq page
    Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
    String page = args.getString("webview.type.page", "");
    Fragment fragment;
    if (page.equals("gigs_page")) {
      fragment = GigsWebViewFragment.newInstance(args);
    } else {
      if (page.equals("promotion_page")) {
        // Builds the tracking URL from Link.promotion plus the promotion_type extra.
        args.putString("tracking_url", Link.promotion + "ty=" + args.getString("promotion_type"));
      }
      fragment = FaqWebViewFragment.newInstance(args);
    }
    getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
  }

  @Override
  public void onBackPressed() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
    if (fragment instanceof GigsWebViewFragment && ((GigsWebViewFragment) fragment).goBackIfPossible()) {
      return;
    }
    super.onBackPressed();
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }
}
