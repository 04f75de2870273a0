package torvito.activity;

import android.support.v7.app.AppCompatActivity;

public class LuckyDrawActivity extends AppCompatActivity {
  public static void onTagAttached() {
  }
}
