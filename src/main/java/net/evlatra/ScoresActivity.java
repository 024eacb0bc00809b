/*
 * Hosts a ScoresFragment for the round passed in EXTRA_ROUND; if the extra is missing, round 0 is
 * used.
 */
package net.evlatra;

import android.support.v4.app.Fragment;

public class ScoresActivity extends SecondaryActivity {

    /**
     * Intent key under which callers put the round to show.
     */
    public static final String EXTRA_ROUND = "round";

    public ScoresActivity() {
    }

    @Override
    Fragment getFragment() {
        int round = getIntent().getIntExtra(EXTRA_ROUND, 0);
        return ScoresFragment.newInstance(round);
    }

}
