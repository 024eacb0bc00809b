/*
 * Hosts a PlayerFragment for the player id carried in the launching intent, using 0 when the extra
 * is absent.
 */
package net.evlatra;

import android.support.v4.app.Fragment;

public class PlayerActivity extends SecondaryActivity {
    public static final String EXTRA_PLAYER_ID = "player_id";

    @Override
    Fragment getFragment() {
        long playerId = getIntent().getLongExtra(PlayerActivity.EXTRA_PLAYER_ID, 0);
        return PlayerFragment.newInstance(playerId);
    }
}
