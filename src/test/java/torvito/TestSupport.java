package torvito;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;

import org.robolectric.shadows.ShadowLooper;

import torvito.backend.LoginBackend;
import torvito.backend.ProfileBackend;
import torvito.core.Config;
import torvito.core.Http;
import torvito.server.AppServer;

/**
 * Runs the app server stand-in for the tests, once per test JVM, and waits for the app's
 * background work.
 */
public class TestSupport {
    private static AppServer server;

    public static AppServer startServer() {
        try {
            if (server == null) {
                server = new AppServer();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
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

    /** Runs the main looper until background tasks have answered and nothing more is posted. */
    public static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int quiet = 0; quiet < 8; ) {
            if (looper.isIdle()) {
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
