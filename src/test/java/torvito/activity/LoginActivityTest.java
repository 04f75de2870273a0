/*
 * Drives Facebook login against the local test server. A profile screen opened without a member
 * starts LoginActivity. signIn clicks the login button, answers the Facebook request through
 * onActivityResult, then idles until a toast shows or the screen finishes. The tests cover a new
 * member reaching the profile, a member the server refuses and an error returned from Facebook.
 */
package torvito.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.moolocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import torvito.TestSupport;
import torvito.backend.ProfileBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private LoginActivity loginScreen() {
        // With no member logged in, the profile screen starts the login screen, and that intent
        // builds LoginActivity.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup().get();
        TestSupport.idle();
        Intent login = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    private void signIn(LoginActivity activity, String id, String error) {
        activity.findViewById(R.id.login_button).performClick();
        // The login button starts the Facebook login screen for a result.
        assertEquals("com.facebook.login.LOGIN", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        Intent data = new Intent().putExtra("id", id).putExtra("name", "New").putExtra("email", id + "@example.com")
                .putExtra("access_token", "token-" + id);
        if (error != null) {
            data.putExtra("error", error);
        }
        activity.onActivityResult(64206, Activity.RESULT_OK, data);
        // the server's answer may take longer than TestSupport.idle's quiet spell
        for (int i = 0; i < 40 && ShadowToast.getTextOfLatestToast() == null && !activity.isFinishing(); i++) {
            TestSupport.idle();
        }
    }

    @Test
    public void newUserLogsInWithFacebookAndGetsTheProfile() {
        LoginActivity activity = loginScreen();
        signIn(activity, "fb-new-1", null);
        // The login saved the member, the screen finished, and the screen started next is the
        // profile again.
        assertTrue(ProfileBackend.isLoggedIn());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Opened with profile.invite, the profile shows its fragment and starts a share of the
        // invite link.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next.putExtra("profile.invite", true)).setup().get();
        assertNotNull(profile.getSupportFragmentManager().findFragmentByTag("profile_tag"));
        Intent share = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://moolocker.example/invite/MOO0", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refusedMemberSeesTheServerMessage() {
        LoginActivity activity = loginScreen();
        signIn(activity, "fb-1002", null);
        // The server refuses fb-1002, so no member is saved and the server's message is toasted
        // unchanged.
        assertFalse(ProfileBackend.isLoggedIn());
        assertEquals("This account has been suspended", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookErrorIsShown() {
        LoginActivity activity = loginScreen();
        signIn(activity, "fb-new-2", "Login declined");
        // The Facebook error is toasted with an "error:" prefix.
        assertEquals("error:Login declined", ShadowToast.getTextOfLatestToast());
    }
}
