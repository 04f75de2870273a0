package torvito;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.CookieManager;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

import torvito.activity.ProfileActivity;
import torvito.backend.LoginBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.core.App;
import torvito.core.BackgroundWorker;
import torvito.core.Config;
import torvito.core.Http;
import torvito.server.AppServer;

/**
 * Starts each test on a fresh app server stand-in and fresh app state (the app's statics outlive
 * each test's Application under Robolectric), and waits for the app's background work.
 */
public class TestSupport {
    private static AppServer server;

    public static AppServer startServer() {
        try {
            if (server != null) {
                server.stop();
            }
            server = new AppServer();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ReflectionHelpers.setStaticField(App.class, "lockerManager", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(NoticeBackend.class, "cached", null);
        ProfileBackend.clear();
        ProfileActivity.selectedPage = "";
        ProfileActivity.openedFromHistory = ProfileActivity.openedFromInvite = ProfileActivity.openedFromRedeem = false;
        Config.apiUrl = server.url();
        Http.reset();
        CookieManager.getInstance().removeAllCookies(null);
        return server;
    }

    /** Logs the member in through the app's own login call, as the login screen does. */
    public static void login(String facebookId) {
        Bundle facebook = new Bundle();
        facebook.putString("from", "facebook");
        facebook.putString("id", facebookId);
        facebook.putString("name", "Test " + facebookId);
        facebook.putString("email", facebookId + "@example.com");
        facebook.putString("access_token", "token-" + facebookId);
        assertTrue(new LoginBackend().login(facebook).isSuccess());
        ProfileBackend.setLoggedIn(true);
    }

    /** Runs the main looper until the app's background tasks have answered and nothing more is posted. */
    public static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int quiet = 0; quiet < 4; ) {
            if (looper.isIdle() && ((ThreadPoolExecutor) ReflectionHelpers.getStaticField(BackgroundWorker.class, "executor")).getActiveCount() == 0) {
                quiet++;
            } else {
                looper.idle();
                quiet = 0;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
