/*
 * Hosts a new SelectionFragment with no arguments.
 */
package net.evlatra;

import android.support.v4.app.Fragment;

public class SelectionActivity extends SecondaryActivity {

    public SelectionActivity() {
    }

    @Override
    Fragment getFragment() {
        return new SelectionFragment();
    }
}
