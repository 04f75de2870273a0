/*
 * Shows a swipeable tab strip whose tabs come from the lucky_draw_tabs string array, each page a
 * LuckyDrawTabFragment told its tab type by its position. The other_url extra of the starting
 * intent goes only to the first page. Any code can call onTagAttached to send a local broadcast
 * that listening pages can act on.
 */
package torvito.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.moolocker.R;

import torvito.core.App;
import torvito.fragment.LuckyDrawTabFragment;

public class LuckyDrawActivity extends AppCompatActivity {
  // a tag attached on one tab shows on all of them
  public static void onTagAttached() {
    // Uses the app context, so the static call works with no activity at hand; only receivers
    // registered with the local manager for webview.receiver get it.
    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(new Intent("webview.receiver"));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview_tabs);

    final String[] titles = getResources().getStringArray(R.array.lucky_draw_tabs);
    final String otherUrl = getIntent().getStringExtra("other_url");
    ViewPager pager = (ViewPager) findViewById(R.id.pager);
    pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
      @Override
      public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("lucky_draw_tab_type", position);
        // Only page 0 gets other_url; if the intent had no such extra, the value stored is null.
        if (position == 0) {
          bundle.putString("other_url", otherUrl);
        }
        return LuckyDrawTabFragment.newInstance(bundle);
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
}
