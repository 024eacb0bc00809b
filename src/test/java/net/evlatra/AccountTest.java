/*
 * Drives the main, admin, logout, login and secondary screens under Robolectric with the helpers
 * of AppTestBase: each test opens an activity, follows the intents it starts and calls settle() so
 * that background calls and the main looper finish before it asserts. The auth token stored in
 * default shared preferences decides which coach the league answers for, so a test changes coach
 * by opening the main screen with another token. Order matters inside a test: an assertion made
 * before settle() sees the screen as it was before any answer came back.
 */
package net.evlatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

/** Admin, log out and navigation. */
public class AccountTest extends AppTestBase {

    /**
     * Runs onCreateOptionsMenu and then onPrepareOptionsMenu on a fresh menu, the order the
     * framework uses, so the visibility is read after both callbacks have had their say for the
     * current user.
     */
    private static boolean adminItemShown(MainActivity main) {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.menu_item_admin).isVisible();
    }

    @Test
    public void adminSetsLockoutFromTheMenuOnlyAdminsSee() {
        // The first session's main screen must hide the admin item and the second session's must
        // show it, so the same menu code is checked both ways.
        MainActivity tom = openMain("s-tom");
        settle();
        assertFalse(adminItemShown(tom));
        MainActivity main = openMain("s-priya");
        settle();
        assertTrue(adminItemShown(main));
        shadowOf(main).clickMenuItem(R.id.menu_item_admin);
        AdminActivity admin = follow(main, AdminActivity.class);
        settle();
        CompoundButton lockout = (CompoundButton) admin.findViewById(R.id.lockout_switch);
        assertEquals(View.VISIBLE, lockout.getVisibility());
        assertEquals(View.GONE, admin.findViewById(R.id.updating_textView).getVisibility());
        assertFalse(lockout.isChecked());
        // The click sends the change: the switch stays disabled while the call waits, and only
        // after settle() runs it is it enabled again and checked.
        lockout.performClick();
        assertFalse(lockout.isEnabled());
        settle();
        assertTrue(lockout.isEnabled());
        assertTrue(lockout.isChecked());
        // Opened again, the screen shows the stored lockout and makes no lockout call of its own.
        ShadowLog.clear();
        // The log is cleared just before, so any lockout request logged under the app's tag from
        // here on can only come from this new screen's start.
        admin = open(AdminActivity.class, new Intent());
        settle();
        assertTrue(((CompoundButton) admin.findViewById(R.id.lockout_switch)).isChecked());
        // Each logged message is also the failure text, so a failing run shows which request was
        // made.
        for (ShadowLog.LogItem call : ShadowLog.getLogsForTag("FantasyCricket")) {
            assertFalse(call.msg, call.msg.contains("admin/lockout"));
        }
        MainActivity again = openMain("s-priya");
        settle();
        View team = again.findViewById(R.id.fragment_container);
        assertEquals("Lockout is on", text(team, R.id.lockout_textView));
        // A fresh main screen for the same session reads the lockout back: the team fragment says
        // so, and the trade button of the team list's row at 0, 0 is gone.
        assertEquals(View.GONE, TeamTest.row(team, R.id.team_listView, 0, 0)
                .findViewById(R.id.trade_button).getVisibility());
    }

    @Test
    public void logOutClearsEverythingAndTheServerAndGoogleForgetTheCoach() {
        // Logs in through Google as a device would, then reads back the session token the server
        // issued, so it can be used again after the logout.
        LoginTest.addGoogleAccount("tom@example.com", "g-tom");
        LoginActivity login = open(LoginActivity.class, new Intent());
        settle();
        LoginTest.pressGoogleButton(login);
        settle();
        String token = PreferenceManager.getDefaultSharedPreferences(login)
                .getString(LoginActivity.PREF_AUTH_TOKEN, null);
        MainActivity main = follow(login, MainActivity.class);
        settle();
        // Position 7 lies past the seven titled screens; choosing it finishes the main screen and
        // starts LogoutActivity.
        choose(main, 7);
        assertTrue(main.isFinishing());
        LogoutActivity logout = follow(main, LogoutActivity.class);
        settle();
        assertNull(CurrentUser.get());
        assertEquals(0, PlayerHandler.getInstance().getAll().length);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(logout)
                .contains(LoginActivity.PREF_AUTH_TOKEN));
        login = follow(logout, LoginActivity.class);
        // Clearing the started activities before settle() means the null check below sees only
        // what the login screen starts once its calls have run: with no stored token it starts
        // nothing and offers the Google button.
        shadowOf(login).clearNextStartedActivities();
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.VISIBLE, login.findViewById(R.id.google_login_button).getVisibility());
        // A call with the ended token is answered with auth-error, which logs out.
        main = openMain(token);
        settle();
        // follow asserts that the main screen's next started activity is LogoutActivity, and fails
        // otherwise.
        follow(main, LogoutActivity.class);
    }

    @Test
    public void drawerItemsTitleTheirScreensAndTheChoiceOutlivesRecreation() {
        logIn("s-priya");
        // The controller is kept so the same activity can be recreated after the choices below.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        String[] titles = {"My Team", "Ladder", "Players", "Results", "Matchups", "Recent Trades",
                "Trash Talk"};
        // Going from the last title down, each choice differs from the one before it.
        for (int i = titles.length - 1; i >= 0; i--) {
            choose(controller.get(), i);
            assertEquals(titles[i], controller.get().getTitle());
        }
        // Position 4 is the matchups screen; after recreate() and an idle main looper, both the
        // title and the fragment in fragment_container must still be the matchups ones.
        choose(controller.get(), 4);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Matchups", controller.get().getTitle());
        assertTrue(controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof MatchupsFragment);
    }

    /**
     * Masks the action bar's display options with DISPLAY_HOME_AS_UP; a nonzero result means the
     * up arrow is shown.
     */
    private static boolean upShown(ActionBarActivity activity) {
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void secondaryScreensShowTheirFragmentOnceAndGoBackUp() {
        logIn("s-priya");
        ActivityController<TradesActivity> controller =
                Robolectric.buildActivity(TradesActivity.class).setup();
        assertTrue(upShown(controller.get()));
        controller.recreate();
        // Exactly one fragment after recreation shows that the fragment restored from saved state
        // is not joined by a second one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        // Pressing home finishes the screen; the signup screen, opened on its own, shows no up
        // arrow.
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        assertTrue(controller.get().isFinishing());
        assertFalse(upShown(open(SignupActivity.class, new Intent())));
    }
}
