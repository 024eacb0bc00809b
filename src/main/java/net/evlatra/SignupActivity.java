/*
 * Hosts a SignupFragment built from the string in EXTRA_TOKEN; if the extra is missing, null is
 * passed.
 */
package net.evlatra;

import android.support.v4.app.Fragment;

public class SignupActivity extends SecondaryActivity {

    public static final String EXTRA_TOKEN = "token";

    public SignupActivity() {
    }

    @Override
    Fragment getFragment() {
        String token = getIntent().getStringExtra(EXTRA_TOKEN);
        return SignupFragment.newInstance(token);
    }
}
