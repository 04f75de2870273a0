package torvito.activity;

import android.support.v7.app.AppCompatActivity;

public class GigsActivity extends AppCompatActivity {
  public static void setActionMessage(String message) {
  }
}
