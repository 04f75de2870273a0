/*
 * Holds the member's profile in a static in-memory copy, backed by its Gson JSON in shared
 * preferences under "profile_cache". getProfile(Bundle) fetches from the server and saves the
 * result only when both the request and the body's success flag hold, then stamps fetchedAt. The
 * static readers load the stored JSON lazily on first use. needsRefresh measures fetchedAt against
 * a one-minute window, and clear drops both copies.
 */
package torvito.backend;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import torvito.backend.model.ProfileResponse;
import torvito.core.App;
import torvito.core.Http;
import torvito.core.Result;
import torvito.util.SharedPreferencesUtil;

public class ProfileBackend {
    private static final long REFRESH_MILLIS = 60 * 1000;
    private static ProfileResponse cached;
    /**
     * Static, so every instance, and the constructor's reset, share one timestamp.
     */
    private static long fetchedAt;

    // A new profile screen makes a new backend, and fetches its profile on its first notice
    public ProfileBackend(Context context) {
        fetchedAt = 0;
    }

    public Result getProfile(Bundle args) {
        String path = "profile";
        if (args != null && args.getString("fb_access_token") != null) {
            // The token is URL-encoded, e.g. "a b" gives profile?fb_access_token=a%20b.
            path += "?fb_access_token=" + Uri.encode(args.getString("fb_access_token"));
        }
        Result result = Http.get(path, ProfileResponse.class);
        if (result.isSuccess() && ((ProfileResponse) result.getData()).success) {
            save((ProfileResponse) result.getData());
            fetchedAt = System.currentTimeMillis();
        }
        // A refused body comes back unsaved, so callers must check its success flag.
        return result;
    }

    public static boolean isLoggedIn() {
        return prefs().getBoolean("logged_in", false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        prefs().putBoolean("logged_in", loggedIn);
    }

    public static ProfileResponse getProfile() {
        return getCached();
    }

    public static synchronized ProfileResponse getCached() {
        // Preferences are read only while nothing is cached; when nothing is stored this returns
        // null and reads again on the next call.
        if (cached == null) {
            String json = prefs().getString("profile_cache", null);
            if (json != null) {
                cached = App.getGson().fromJson(json, ProfileResponse.class);
            }
        }
        return cached;
    }

    public static String getUserId() {
        ProfileResponse response = getCached();
        // Null when nothing is cached or the cached JSON had no profile, as "{}" does.
        return response != null && response.profile != null ? String.valueOf(response.profile.uid) : null;
    }

    public static boolean isDoubleCoinActive() {
        ProfileResponse response = getCached();
        return response != null && response.profile != null && response.profile.double_coin;
    }

    public static void updateCoin(String coin) {
        ProfileResponse response = getCached();
        if (response != null && response.profile != null) {
            // Changes the cached object in place, then rewrites the stored JSON.
            response.profile.coin = coin;
            save(response);
        }
    }

    public static synchronized void clear() {
        cached = null;
        fetchedAt = 0;
        prefs().remove("profile_cache");
    }

    public static boolean needsRefresh() {
        // Strictly greater: a fetch at T is stale from T + 60 001 ms, and fetchedAt 0 is always
        // stale.
        return System.currentTimeMillis() - fetchedAt > REFRESH_MILLIS;
    }

    static synchronized void save(ProfileResponse response) {
        cached = response;
        // fetchedAt is left as it is, so a save made at login still counts as due for refresh.
        prefs().putString("profile_cache", App.getGson().toJson(response));
    }

    private static SharedPreferencesUtil prefs() {
        return new SharedPreferencesUtil(App.getContext());
    }
}
