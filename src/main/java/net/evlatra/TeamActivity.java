/*
 * Hosts a TeamFragment for the "user_id" intent extra, which defaults to
 * TeamFragment.IS_CURRENT_USER so a missing extra shows the signed-in user's team.
 */
package net.evlatra;

import android.support.v4.app.Fragment;

public class TeamActivity extends SecondaryActivity {
	
	public static final String EXTRA_USER_ID = "user_id";

	@Override
	Fragment getFragment() {
		long userId = getIntent().getLongExtra(EXTRA_USER_ID, TeamFragment.IS_CURRENT_USER);
		return TeamFragment.newInstance(userId);
	}
}
