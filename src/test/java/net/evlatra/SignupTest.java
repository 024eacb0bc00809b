/*
 * Checks the sign-up form that a Facebook identity with no account is sent to. The submit button
 * must stay off until the club and all five text fields are filled. A right competition code must
 * store a session token and move on to team selection with the starting budget. A wrong code must
 * bring the form back with a toast and keep the screen open.
 */
package net.evlatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignupTest extends AppTestBase {

    /** Signs a new Facebook identity in, which the server sends on to sign up. */
    private SignupActivity signup() {
        // The test expects this identity to lead to SignupActivity rather than to My Team.
        LoginActivity login = LoginTest.facebookLogin("fb-newcomer");
        settle();
        SignupActivity signup = follow(login, SignupActivity.class);
        settle();
        return signup;
    }

    private static void fill(SignupActivity signup, String code) {
        ((Spinner) signup.findViewById(R.id.club)).setSelection(0);
        int[] fields = {R.id.first_name, R.id.surname, R.id.team_name, R.id.email, R.id.club_password};
        String[] values = {"Nia", "Kemp", "Short Legs", "nia@example.com", code};
        for (int i = 0; i < fields.length; i++) {
            // The check runs before each field is set, so submit must stay off while any of the
            // five fields is still empty. The caller checks the state after the last field is set.
            assertFalse(signup.findViewById(R.id.submit_button).isEnabled());
            ((EditText) signup.findViewById(fields[i])).setText(values[i]);
        }
    }

    @Test
    public void signupStoresTokenAndOpensTeamSelection() {
        SignupActivity signup = signup();
        assertEquals("Evlatra Premier",
                ((Spinner) signup.findViewById(R.id.club)).getAdapter().getItem(0).toString());
        fill(signup, "sixes");
        assertTrue(signup.findViewById(R.id.submit_button).isEnabled());
        signup.findViewById(R.id.submit_button).performClick();
        settle();
        // If nothing is stored, the default "" fails the "s-" check, so this also proves that a
        // token was saved.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(signup)
                .getString(LoginActivity.PREF_AUTH_TOKEN, "").startsWith("s-"));
        assertTrue(signup.isFinishing());
        SelectionActivity selection = follow(signup, SelectionActivity.class);
        settle();
        // A new coach starts at $150000, with nothing ticked yet.
        assertEquals("Budget: $150000", text(selection.getWindow().getDecorView(), R.id.budget_textView));
    }

    @Test
    public void wrongCompetitionCodeShowsTheFormAgain() {
        SignupActivity signup = signup();
        fill(signup, "wrong");
        signup.findViewById(R.id.submit_button).performClick();
        // The form is hidden right after the click, before settle, while the request is still
        // pending.
        assertEquals(View.GONE, signup.findViewById(R.id.content).getVisibility());
        settle();
        assertEquals("Wrong competition code", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, signup.findViewById(R.id.content).getVisibility());
        // The activity stays open, so the coach can correct the code and submit again.
        assertFalse(signup.isFinishing());
    }
}
