package torvito.activity;

import android.support.v7.app.AppCompatActivity;

public class PassiveVideoActivity extends AppCompatActivity {
}
