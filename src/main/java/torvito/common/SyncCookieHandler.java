/*
 * Bridges OkHttp's cookie jar to the WebView CookieManager, so HTTP calls and web views share
 * cookies. Response cookies go both to CookieStore and to CookieManager under the response URL.
 * For a request, the CookieManager's header string is read back and parsed, and a lang cookie is
 * added whenever any stored cookie is found.
 */
package torvito.common;

import android.webkit.CookieManager;

import torvito.core.Logger;
import torvito.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import moo.locker.CookieStore;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class SyncCookieHandler implements CookieJar{
    private CookieManager cookieManager;

    public SyncCookieHandler() {
        this.cookieManager = CookieManager.getInstance();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        String urlString = url.toString();

        CookieStore.save(url, cookies);

        for (Cookie cookie : cookies) {
            Logger.debug("cookie:saveFromResponse:" + cookie.toString());
            cookieManager.setCookie(urlString, cookie.toString());
        }

    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String cookie;

        String urlString = url.toString();
        try {
            // A thrown IllegalStateException is treated the same as having no cookies.
            cookie = cookieManager.getCookie(urlString);
        } catch (IllegalStateException e) {
            cookie = null;
        }

        if (cookie != null && !cookie.isEmpty()) {
            // The stored value is one header string such as "a=1; b=2". Each piece is parsed
            // against the request URL, and pieces that fail to parse are skipped.
            String[] splitString = cookie.split(";");
            List<Cookie> cookies = new ArrayList<>(splitString.length);

            for (String str : splitString) {
                Cookie parsedCookie = Cookie.parse(url, str);
                if (parsedCookie != null && parsedCookie.value() != null && parsedCookie.name() != null) {
                    cookies.add(parsedCookie);
                }
            }

            cookies.add(buildLanguageCookie());

            return cookies;
        } else {
            // With no stored cookies, the language cookie is left out as well.
            return Collections.emptyList();
        }
    }


    /**
     * Carries Utils.getLanguage() as a secure, httpOnly cookie named lang for the fixed domain and
     * root path.
     */
    public static Cookie buildLanguageCookie() {
        return new Cookie.Builder()
                .domain("app.sample-host.example")
                .path("/")
                .name("lang")
                .value(Utils.getLanguage())
                .httpOnly().secure().build();
    }
}
