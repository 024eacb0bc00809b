/*
 * Hosts a TradesFragment; no intent extras are read.
 */
package net.evlatra;

import android.support.v4.app.Fragment;

public class TradesActivity extends SecondaryActivity {

    @Override
    Fragment getFragment() {
        return new TradesFragment();
    }

}
