/*
 * Keeps cookies in a static map keyed by host; save merges new cookies into the host's list,
 * replacing any stored cookie with the same name.
 */
package moo.locker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The cookies of the app's API host, kept for the locker module's own requests.
 */
public class CookieStore {
    private static final Map<String, List<Cookie>> cookies = new HashMap<>();

    public static synchronized void save(HttpUrl url, List<Cookie> values) {
        List<Cookie> kept = cookies.get(url.host());
        if (kept == null) {
            kept = new ArrayList<>();
            cookies.put(url.host(), kept);
        }
        for (Cookie cookie : values) {
            // The loop walks backwards so a removal does not skip the next index. Matching is by
            // name only, so same-named cookies with different paths replace each other. Example:
            // with a=1 stored, saving a=2 leaves only a=2.
            for (int i = kept.size() - 1; i >= 0; i--) {
                if (kept.get(i).name().equals(cookie.name())) {
                    kept.remove(i);
                }
            }
            kept.add(cookie);
        }
    }
}
