/*
 * Holds one home/away pairing with team names, ids and scores, built from a server JSON object by
 * fromJson.
 */
package net.evlatra;

import org.json.JSONException;
import org.json.JSONObject;

public class Matchup {

    private long mAwayId;
    private int mAwayScore;
    private long mHomeId;
    private int mHomeScore;
    private String mHomeTeam;
    private String mAwayTeam;

    public String getHomeTeam() {
        return mHomeTeam;
    }

    public void setHomeTeam(String homeTeam) {
        this.mHomeTeam = homeTeam;
    }

    public String getAwayTeam() {
        return mAwayTeam;
    }

    public void setAwayTeam(String awayTeam) {
        this.mAwayTeam = awayTeam;
    }

    public long getHomeId() {
        return mHomeId;
    }

    public void setHomeId(long homeId) {
        this.mHomeId = homeId;
    }

    public long getAwayId() {
        return mAwayId;
    }

    public void setAwayId(long awayId) {
        this.mAwayId = awayId;
    }

    public int getHomeScore() {
        return mHomeScore;
    }

    public void setHomeScore(int homeScore) {
        this.mHomeScore = homeScore;
    }

    public int getAwayScore() {
        return mAwayScore;
    }

    public void setAwayScore(int awayScore) {
        this.mAwayScore = awayScore;
    }

    /**
     * The home name and id are required and throw JSONException when missing. The away fields are
     * optional, so a matchup with no opponent gets a null away name, away id 0 and score 0; either
     * score defaults to 0 when absent.
     */
    public static Matchup fromJson(JSONObject jsonObject) throws JSONException {
        Matchup matchup = new Matchup();
        matchup.setHomeTeam(jsonObject.getString("home_team"));
        matchup.setHomeId(jsonObject.getLong("home_id"));
        matchup.setHomeScore(jsonObject.optInt("home_score", 0));
        matchup.setAwayTeam(jsonObject.optString("away_team", null));
        matchup.setAwayId(jsonObject.optLong("away_id", 0));
        matchup.setAwayScore(jsonObject.optInt("away_score", 0));
        return matchup;
    }
}
