/*
 * Runs the app's first screen once inside Robolectric as a single JUnit test. main drives
 * JUnitCore on this class, and the test starts the server through TestSupport, optionally logs a
 * member in, builds ProfileActivity and passes it to show. show prints the visible texts by
 * walking the view tree with print, then saves a PNG of the drawn window. If that first screen
 * started another activity, the next one is built from the recorded intent and shown the same way.
 */
package torvito;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import torvito.activity.ProfileActivity;

/**
 * The program's start: the launcher activity under Robolectric against the app server stand-in.
 * Prints the texts each screen shows and draws it to target/start-<screen>.png.
 * -Dstart.login=fb-1001 logs that member in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Failure traces are printed first because JUnitCore itself prints nothing; the exit code
        // is 0 only when every test passed, so a calling script can detect a failed run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        System.out.println("app server stand-in: " + TestSupport.startServer().url());
        if (System.getProperty("start.login") != null) {
            // This runs before the activity is built, so the first screen is created after the
            // login has been made.
            TestSupport.login(System.getProperty("start.login"));
        }
        Activity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        show(activity);
        // Robolectric records started activities instead of launching them, and this returns the
        // first recorded intent or null; only that one follow-on screen is shown.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An intent without a component names no class, so it cannot be built and is skipped.
        if (next != null && next.getComponent() != null) {
            show(Robolectric.buildActivity(activityClass(next), next).setup().get());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The cast is unchecked, so a named class that is not an Activity fails later, when
            // Robolectric builds it.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity) {
        TestSupport.idle();
        System.out.println("== " + activity.getClass().getSimpleName());
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // The size is the laid-out decor view's; a width or height of 0 would make createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try {
            new File("target").mkdirs();
            FileOutputStream out = new FileOutputStream("target/start-" + activity.getClass().getSimpleName() + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden texts are left
        // out of the printout along with empty ones.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
