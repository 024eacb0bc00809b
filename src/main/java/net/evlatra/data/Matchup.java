/*
 * Holds one fixture pairing: home and away team names, ids and scores. fromJson fills a new
 * instance from a JSON object, requiring the home fields but letting the away fields be absent, so
 * that an entry for a bye parses with no opponent.
 */
package net.evlatra.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Matchup {

	private String mHomeTeam;
	private String mAwayTeam;
	private long mHomeId;
	private long mAwayId;
	private int mHomeScore;
	private int mAwayScore;
	
	public String getHomeTeam() {
		return mHomeTeam;
	}
	
	public void setHomeTeam(String homeTeam) {
		mHomeTeam = homeTeam;
	}
	
	public String getAwayTeam() {
		return mAwayTeam;
	}

	public void setAwayTeam(String awayTeam) {
		mAwayTeam = awayTeam;
	}
	
	public long getHomeId() {
        return mHomeId;
    }

    public void setHomeId(long homeTeamId) {
        mHomeId = homeTeamId;
    }
    
    public long getAwayId() {
        return mAwayId;
    }

    public void setAwayId(long awayTeamId) {
        mAwayId = awayTeamId;
    }

	public int getHomeScore() {
		return mHomeScore;
	}

	public void setHomeScore(int homeScore) {
		mHomeScore = homeScore;
	}

	public int getAwayScore() {
		return mAwayScore;
	}

	public void setAwayScore(int awayScore) {
		mAwayScore = awayScore;
	}

	public static Matchup fromJson(JSONObject jsonObject) throws JSONException {
		
		Matchup matchup = new Matchup();
		
		// getString and getLong throw JSONException when home_team or home_id is missing, so such
		// an entry fails the whole parse.
		matchup.setHomeTeam(jsonObject.getString("home_team"));
		matchup.setHomeId(jsonObject.getLong("home_id"));
		matchup.setHomeScore(jsonObject.optInt("home_score", 0));
		
		// handle byes
		matchup.setAwayTeam(jsonObject.optString("away_team", null));
		// With no away side, a bye ends up with a null away team name, away id 0 and away score 0.
		matchup.setAwayId(jsonObject.optLong("away_id", 0));
		matchup.setAwayScore(jsonObject.optInt("away_score", 0));

		return matchup;
	}
}
