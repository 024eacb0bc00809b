/*
 * One player's result in one round: batting, bowling and fielding points plus raw figures, filled
 * from JSON by populate. The getters combine these into display strings and a total, and games
 * sort by their player's surname.
 */
package net.evlatra;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An individual game in a round
 */
public class PlayerGame implements Comparable<PlayerGame> {
    /**
     * Server id of the game, which PlayerFragment uses as the list row id.
     */
    private long mId;
    private int mBattingScore;
    private int mBowlingScore;
    private int mFieldingScore;
    private int mRunsScored;
    private int mWickets;
    /**
     * Overs are kept as the text received in the JSON.
     */
    private String mOvers;
    private int mRunsConceded;
    /**
     * Set only when the JSON has a "player" object, so it can be null.
     */
    private Player mPlayer;
    private int mRound;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setPlayer(Player player) {
        mPlayer = player;
    }

    public void setBattingScore(int battingScore) {
        mBattingScore = battingScore;
    }

    public void setBowlingScore(int bowlingScore) {
        mBowlingScore = bowlingScore;
    }

    public void setFieldingScore(int fieldingScore) {
        mFieldingScore = fieldingScore;
    }

    public void setRound(int round) {
        mRound = round;
    }

    public int getRunsScored() {
        return mRunsScored;
    }

    public void setRunsScored(int runsScored) {
        mRunsScored = runsScored;
    }

    public int getWickets() {
        return mWickets;
    }

    public void setWickets(int wickets) {
        mWickets = wickets;
    }

    public String getOvers() {
        return mOvers;
    }

    public void setOvers(String overs) {
        mOvers = overs;
    }

    public int getRunsConceded() {
        return mRunsConceded;
    }

    public void setRunsConceded(int runsConceded) {
        mRunsConceded = runsConceded;
    }

    public int getRound() {
        return mRound;
    }

    public Player getPlayer() {
        return mPlayer;
    }

    public int getBattingScore() {
        return mBattingScore;
    }

    public int getBowlingScore() {
        return mBowlingScore;
    }

    public int getFieldingScore() {
        return mFieldingScore;
    }

    public String getBattingSubscore() {
        return String.format("%d runs", getRunsScored());
    }

    public String getBowlingSubscore() {
        // Wickets, runs conceded and overs, e.g. 2 wickets for 35 runs off "4.0" overs gives "2/35
        // (4.0)".
        return String.format("%d/%d (%s)", getWickets(), getRunsConceded(), getOvers());
    }
    
    public String getFieldingSubscore() {
        return null;
    }

    /**
     * The total points as text, e.g. scores of 12, 30 and 5 give "47".
     */
    public String getSubscore() {
        return String.valueOf(getScore());
    }

    public int getScore() {
        return mBattingScore + mBowlingScore + mFieldingScore;
    }

    public static PlayerGame fromJson(JSONObject json) throws JSONException {
        PlayerGame pg = new PlayerGame();
        pg.populate(json);

        return pg;
    }

    /**
     * Every field except player is required; a missing key makes the getter throw JSONException.
     */
    protected void populate(JSONObject json) throws JSONException {
        setId(json.getLong("id"));
        setBattingScore(json.getInt("batting_score"));
        setBowlingScore(json.getInt("bowling_score"));
        setFieldingScore(json.getInt("fielding_score"));
        setRunsScored(json.getInt("runs"));
        setRunsConceded(json.getInt("runs_conceded"));
        setWickets(json.getInt("wickets"));
        setOvers(json.getString("overs"));
        setRound(json.getInt("round"));

        if (json.has("player"))
            setPlayer(Player.fromJson(json.getJSONObject("player")));
    }

    /**
     * Protected, so outside subclasses instances are created through fromJson.
     */
    protected PlayerGame() {
    }

    /**
     * Delegates to Player.compareTo, so both games need a player, and games whose players share a
     * surname compare equal.
     */
    @Override
    public int compareTo(PlayerGame other) {
        return getPlayer().compareTo(other.getPlayer());
    }
}
