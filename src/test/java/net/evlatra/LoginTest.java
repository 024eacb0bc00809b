/*
 * Checks the ways a coach gets in: a stored token, a Facebook session opened from a ready token,
 * and a Google account whose token the app reads through AccountManager after the sign-in
 * resolution is answered. Each test ends on what LoginActivity starts next, main screen, signup or
 * nothing, and on the stored session token, current user, toast and buttons. The static helpers
 * facebookLogin, addGoogleAccount and pressGoogleButton are shared with AccountTest. An active
 * Facebook session left by a test is closed by AppTestBase after it ends.
 */
package net.evlatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
    /**
     * setAuthToken stores the token under this exact scope string, so only a request for the same
     * scope finds it.
     */
    static final String GOOGLE_SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login";

    @Test
    public void storedTokenOpensMainScreen() {
        // With a token stored, the login screen finishes at once and starts the main screen with
        // no settle needed; the drawer holds eight items.
        logIn("s-priya");
        LoginActivity login = open(LoginActivity.class, new Intent());
        assertTrue(login.isFinishing());
        MainActivity main = follow(login, MainActivity.class);
        assertEquals(8, ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getCount());
    }

    @Test
    public void withoutTokenMainActivityHandsOverToLogin() {
        // With no token the main screen finishes and hands over to LogoutActivity, which in turn
        // starts the login screen showing both buttons.
        MainActivity main = open(MainActivity.class, new Intent());
        assertTrue(main.isFinishing());
        LogoutActivity logout = follow(main, LogoutActivity.class);
        settle();
        LoginActivity login = follow(logout, LoginActivity.class);
        settle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.facebook_login_button).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.google_login_button).getVisibility());
    }

    /** Opens the Facebook session from a token, as the SDK's login dialog would. */
    static LoginActivity facebookLogin(String token) {
        LoginActivity login = open(LoginActivity.class, new Intent());
        // Opening the active session with a ready token skips the SDK's dialog; the login screen's
        // own calls then run on settle().
        Session.openActiveSessionWithAccessToken(login, AccessToken.createFromExistingAccessToken(
                token, null, null, AccessTokenSource.TEST_USER, Collections.<String>emptyList()), null);
        return login;
    }

    @Test
    public void facebookSessionLogsIn() {
        LoginActivity login = facebookLogin("fb-priya");
        settle();
        assertEquals("Priya Raman", CurrentUser.get().getName());
        // The server's session tokens begin with "s-", while the token a signup carries begins
        // with "p-".
        assertTrue(PreferenceManager.getDefaultSharedPreferences(login)
                .getString(LoginActivity.PREF_AUTH_TOKEN, "").startsWith("s-"));
        follow(login, MainActivity.class);
    }

    @Test
    public void unknownFacebookUserGoesToSignupWithServersSession() {
        LoginActivity login = facebookLogin("fb-stranger");
        settle();
        Intent signup = shadowOf(login).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
        assertTrue(signup.getStringExtra(SignupActivity.EXTRA_TOKEN).startsWith("p-"));
    }

    @Test
    public void refusedLoginShowsButtonsAgain() {
        // An empty token is refused: a toast, the button back, the progress bar gone and no
        // activity started.
        LoginActivity login = facebookLogin("");
        settle();
        assertEquals("Could not log in", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.facebook_login_button).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Puts a Google account with a token for the app's scope on the device. */
    static void addGoogleAccount(String name, String token) {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(name, "com.google");
        // The account must be on the shadow AccountManager before setAuthToken, so the token is
        // stored against a known account.
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, GOOGLE_SCOPE, token);
    }

    /** Presses the Google button and answers the resolution it starts. */
    static void pressGoogleButton(LoginActivity login) {
        login.findViewById(R.id.google_login_button).performClick();
        // The press starts an activity for result; answering it with RESULT_OK and an empty intent
        // plays the user who picks the account.
        Intent chooser = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(chooser, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void googleSignInResolvesFailedConnectionAndLogsIn() {
        addGoogleAccount("tom@example.com", "g-tom");
        LoginActivity login = open(LoginActivity.class, new Intent());
        settle();
        // With an account on the device, opening the login screen starts nothing until the button
        // is pressed.
        assertNull(shadowOf(login).getNextStartedActivity());
        pressGoogleButton(login);
        settle();
        assertEquals("Tom Blake", CurrentUser.get().getName());
        follow(login, MainActivity.class);
    }

    @Test
    public void googleButtonComesBackAfterACancelledChooserOrAFailedLoginAndTriesAgain() {
        addGoogleAccount("tom@example.com", "g-tom");
        LoginActivity login = open(LoginActivity.class, new Intent());
        settle();
        login.findViewById(R.id.google_login_button).performClick();
        Intent chooser = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancelled chooser comes back with null data; the progress dialog must not stay shown
        // and the button comes back.
        shadowOf(login).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.google_login_button).getVisibility());
        // Without a network, the login fails once.
        ProxySelector network = ProxySelector.getDefault();
        // Every connection found through the default ProxySelector now goes to port 9 on the local
        // host; the finally block puts the old selector back even if the press throws, so the
        // retry and later tests use the normal route.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
        try {
            pressGoogleButton(login);
            settle();
        } finally {
            ProxySelector.setDefault(network);
        }
        assertEquals("Could not log in", ShadowToast.getTextOfLatestToast());
        // The retry is a plain click with no chooser to answer, and it logs in.
        login.findViewById(R.id.google_login_button).performClick();
        settle();
        assertEquals("Tom Blake", CurrentUser.get().getName());
        follow(login, MainActivity.class);
    }
}
