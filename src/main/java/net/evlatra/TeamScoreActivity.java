/*
 * Hosts the team score screen, reading the user id and round from the launching intent, each
 * defaulting to 0, and passing them to TeamScoreFragment.
 */
package net.evlatra;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class TeamScoreActivity extends SecondaryActivity {
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ROUND = "round";

    @Override
    Fragment getFragment() {
        Intent intent = getIntent();
        long userId = intent.getLongExtra(EXTRA_USER_ID, 0);
        int round = intent.getIntExtra(EXTRA_ROUND, 0);
        return TeamScoreFragment.newInstance(userId, round);
    }
}
