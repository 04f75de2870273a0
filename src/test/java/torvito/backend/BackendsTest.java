/*
 * Calls the backend classes directly on the test thread against the local server, with fb-1001
 * logged in. Each test checks the returned Result and, where it matters, what the server recorded
 * or what the backends cached. The cases are profile and notice fetching with caching, skipping an
 * ad, a launch report sent in the background, logout, a refused login, and an address that cannot
 * be reached.
 */
package torvito.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torvito.TestSupport;
import torvito.backend.model.AdsResponse;
import torvito.backend.model.NoticeResponse;
import torvito.core.Config;
import torvito.core.Error;
import torvito.core.Result;
import torvito.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class BackendsTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.login("fb-1001");
    }

    @Test
    public void profileIsFetchedWithTokenAndCached() {
        Bundle args = new Bundle();
        args.putString("fb_access_token", "abc");
        Result result = new ProfileBackend(null).getProfile(args);
        assertTrue(result.isSuccess());
        // The fb_access_token argument is sent on to the server and stored on the member.
        assertEquals("abc", server.member("fb-1001").get("fb_access_token").getAsString());
        assertEquals("1,250", ProfileBackend.getCached().profile.coin);
        assertEquals("1001", ProfileBackend.getUserId());
        // A fresh fetch leaves the cache current, so no refresh is needed.
        assertFalse(ProfileBackend.needsRefresh());
    }

    @Test
    public void noticeIsFetchedAndCached() {
        Result result = new NoticeBackend().getNotice();
        assertTrue(result.isSuccess());
        assertTrue(NoticeBackend.getCached().video.enable);
        assertEquals("Unlock to earn coins", NoticeBackend.getNotices()[0]);
        // The Result's data and the cached notice must be the same value.
        assertEquals(result.getData(), NoticeBackend.getCached());
    }

    @Test
    public void skippedAdIsLeftOutOfTheNextList() {
        AdBackend backend = new AdBackend();
        AdsResponse ads = (AdsResponse) backend.getAllAds().getData();
        int count = ads.ads.length;
        // Skipping the first ad removes it from the next list, so the count drops by one.
        assertTrue(backend.skipAd(ads.ads[0].id).isSuccess());
        AdsResponse next = (AdsResponse) backend.getAllAds().getData();
        assertEquals(count - 1, next.ads.length);
    }

    @Test
    public void launchIsReportedOffTheMainThread() throws InterruptedException {
        // reportLaunch returns before the server sees anything, so the member's launches are
        // polled for up to 100 × 20 ms.
        InstalledBackend.reportLaunch(null, "com.example.game", 5);
        for (int i = 0; i < 100 && !server.member("fb-1001").has("launches"); i++) {
            Thread.sleep(20);
        }
        JsonArray launches = server.member("fb-1001").getAsJsonArray("launches");
        assertEquals("com.example.game", launches.get(0).getAsJsonObject().get("package").getAsString());
    }

    @Test
    public void logoutEndsTheSessionAndLaterCallsAreRefused() {
        // After logout the server rejects the session, and the next call fails with the server's
        // message.
        assertTrue(new LoginBackend().logout().isSuccess());
        Result result = new NoticeBackend().getNotice();
        assertFalse(result.isSuccess());
        assertEquals("Please log in again", result.getError());
    }

    @Test
    public void refusedMemberGetsTheServerMessage() {
        Bundle facebook = new Bundle();
        // The server refuses fb-1002 and its message is returned as the error.
        facebook.putString("id", "fb-1002");
        facebook.putString("access_token", "t");
        Result result = new LoginBackend().login(facebook);
        assertFalse(result.isSuccess());
        assertEquals("This account has been suspended", result.getError());
    }

    @Test
    public void networkDownGivesTheNetworkMessage() throws java.io.IOException {
        // Binds an ephemeral port on loopback and then closes it, so requests are very likely
        // refused on a port nothing listens on. Config.apiUrl is restored by the next startServer.
        java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        Config.apiUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        socket.close();
        Result result = new ProfileBackend(null).getProfile(null);
        assertFalse(result.isSuccess());
        // A failed connection is reported with the shared NETWORK message, not server text.
        assertEquals(Result.getMessage(Error.NETWORK), result.getError());
    }
}
