/*
 * Checks that the HTTP client and the WebView share one cookie store. A login's session cookie
 * must show up in CookieManager. Clearing CookieManager must make the next profile call fail, and
 * putting the cookie back must make it succeed. The second test checks that SyncCookieHandler
 * sends the WebView cookies followed by a language cookie, and nothing when the WebView has no
 * cookies.
 */
package torvito.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import torvito.TestSupport;
import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.common.SyncCookieHandler;
import torvito.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class HttpCookieTest {
    private String url;

    @Before
    public void setUp() {
        url = TestSupport.startServer().url();
    }

    @Test
    public void sessionCookieIsSharedBetweenHttpClientAndWebView() {
        TestSupport.login("fb-1001");
        String webCookies = CookieManager.getInstance().getCookie(url);
        // Passes the cookie string as the failure message, so a failing run shows what was there.
        assertTrue(webCookies, webCookies.contains("sid="));

        CookieManager.getInstance().removeAllCookies(null);
        // Without the cookie the server sees no session, which shows that requests read their
        // cookies from CookieManager.
        assertFalse(new ProfileBackend(null).getProfile(null).isSuccess());

        CookieManager.getInstance().setCookie(url, webCookies.trim());
        Result result = new ProfileBackend(null).getProfile(null);
        assertTrue(result.getError(), result.isSuccess());
        assertEquals(1001, ((ProfileResponse) result.getData()).profile.uid);
    }

    @Test
    public void languageCookieGoesOnlyWithWebViewCookies() {
        SyncCookieHandler handler = new SyncCookieHandler();
        HttpUrl httpUrl = HttpUrl.parse(url);
        // With no WebView cookies, not even the language cookie is sent.
        assertTrue(handler.loadForRequest(httpUrl).isEmpty());

        CookieManager.getInstance().setCookie(url, "web=1");
        List<Cookie> cookies = handler.loadForRequest(httpUrl);
        assertEquals("web", cookies.get(0).name());
        // The language cookie is added after the WebView cookies, so it is the last one in the
        // list.
        Cookie language = cookies.get(cookies.size() - 1);
        assertEquals("lang", language.name());
        assertEquals(Utils.getLanguage(), language.value());
    }
}
