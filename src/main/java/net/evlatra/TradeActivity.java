/*
 * Hosts the trade screen, taking the player to drop (id defaulting to 0) and its type text from
 * the launching intent and passing them to TradeFragment.
 */
package net.evlatra;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class TradeActivity extends SecondaryActivity {

    public static final String EXTRA_PLAYER_ID = "player_id";
    public static final String EXTRA_TYPE = "type";

    @Override
    Fragment getFragment() {
        Intent intent = getIntent();
        long playerId = intent.getLongExtra(EXTRA_PLAYER_ID, 0);
        String typeText = intent.getStringExtra(EXTRA_TYPE);
        return TradeFragment.newInstance(playerId, typeText);
    }

}
