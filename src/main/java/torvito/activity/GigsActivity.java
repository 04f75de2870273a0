/*
 * Shows the gig lists as swipeable tabs, one page per title in the gigs_tabs string array. Each
 * page is a GigsTabFragment given its tab position as gigs_type and the other_url extra as
 * filter_link. A static message set through setActionMessage is shown as a long toast on the next
 * resume and then cleared.
 */
package torvito.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.moolocker.R;

import torvito.fragment.GigsTabFragment;

public class GigsActivity extends AppCompatActivity {
  /**
   * Static, so it survives this activity and is shown by whichever instance resumes next.
   */
  private static String actionMessage;

  // shown once, when the gig list is next on screen
  public static void setActionMessage(String message) {
    actionMessage = message;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview_tabs);

    final String[] titles = getResources().getStringArray(R.array.gigs_tabs);
    // Null when the intent carries no other_url; it is passed on unchanged to every tab.
    final String filterLink = getIntent().getStringExtra("other_url");
    ViewPager pager = (ViewPager) findViewById(R.id.pager);
    pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
      @Override
      public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // The position is passed as the type, so reordering gigs_tabs changes which type each tab
        // requests.
        bundle.putInt("gigs_type", position);
        bundle.putString("filter_link", filterLink);
        return GigsTabFragment.newInstance(bundle);
      }

      @Override
      public int getCount() {
        return titles.length;
      }

      @Override
      public CharSequence getPageTitle(int position) {
        return titles[position];
      }
    });
    ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (actionMessage != null) {
      Toast.makeText(this, actionMessage, Toast.LENGTH_LONG).show();
      actionMessage = null;
    }
  }
}
