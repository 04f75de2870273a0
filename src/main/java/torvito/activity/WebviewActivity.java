package torvito.activity;

import android.support.v7.app.AppCompatActivity;

public class WebviewActivity extends AppCompatActivity {
}
