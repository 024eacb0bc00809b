/*
 * Supplies a new AdminFragment as the fragment SecondaryActivity asks for.
 */
package net.evlatra;

import android.support.v4.app.Fragment;

public class AdminActivity extends SecondaryActivity {
    @Override
    Fragment getFragment() {
        return new AdminFragment();
    }
}
