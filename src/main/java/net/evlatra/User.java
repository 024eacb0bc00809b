package net.evlatra;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built only through fromJson, since the constructor is private; the setters can still change any
 * field afterwards.
 */
public class User {
	
	String mFirstName;
	String mSurname;
	long mId;
	String mTeamName;
	boolean mAdmin;
	long mBudget;
	int mTotalTrades;
	int mRoundTrades;
	long mTotalScore;
	long mRoundScore;
    int mWins;
    int mLosses;
	int mDraws;
    int mByes;
    int mPoints;
	
	public void setRoundScore(long score) {
		mRoundScore = score;
	}
	
	public long getRoundScore() {
		return mRoundScore;
	}
	
	public long getId() {
		return mId;
	}
	
	public void setId(long id) {
		mId = id;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public String getSurname() {
		return mSurname;
	}

	public void setSurname(String surname) {
		mSurname = surname;
	}

	/**
	 * @return the user's full name
	 */
	public String getName() {
		// Gives the same text as toString. A null name part prints as "null", e.g. "Jo null".
		return mFirstName + " " + mSurname;
	}
	
	/**
	 * @return the user's team name
	 */
	public String getTeamName() {
		return mTeamName;
	}

	/**
	 * @param teamName the teamName to set
	 */
	public void setTeamName(String teamName) {
		this.mTeamName = teamName;
	}

	/**
     * @return the admin
     */
    public boolean isAdmin() {
        return mAdmin;
    }

    /**
     * @param admin the admin to set
     */
    public void setAdmin(boolean admin) {
        this.mAdmin = admin;
    }

    /**
	 * @return the budget
	 */
	public long getBudget() {
		return mBudget;
	}

	/**
	 * @param budget the budget to set
	 */
	public void setBudget(long budget) {
		this.mBudget = budget;
	}

	/**
	 * @return the totalTrades
	 */
	public int getTotalTrades() {
		return mTotalTrades;
	}

	/**
	 * @param totalTrades the totalTrades to set
	 */
	public void setTotalTrades(int totalTrades) {
		this.mTotalTrades = totalTrades;
	}

	/**
	 * @return the roundTrades
	 */
	public int getRoundTrades() {
		return mRoundTrades;
	}

	/**
	 * @param roundTrades the roundTrades to set
	 */
	public void setRoundTrades(int roundTrades) {
		this.mRoundTrades = roundTrades;
	}

	/**
	 * @return the totalScore
	 */
	public long getTotalScore() {
		return mTotalScore;
	}

	/**
	 * @param totalScore the totalScore to set
	 */
	public void setTotalScore(long totalScore) {
		this.mTotalScore = totalScore;
	}

	/**
	 * @return the wins
	 */
	public int getWins() {
		return mWins;
	}

	/**
	 * @param wins the wins to set
	 */
	public void setWins(int wins) {
		mWins = wins;
	}

	/**
	 * @return the losses
	 */
	public int getLosses() {
		return mLosses;
	}

	/**
	 * @param losses the losses to set
	 */
	public void setLosses(int losses) {
		mLosses = losses;
	}

	/**
	 * @return the draws
	 */
	public int getDraws() {
		return mDraws;
	}

	/**
	 * @param draws the draws to set
	 */
	public void setDraws(int draws) {
		mDraws = draws;
	}

	/**
	 * @return the byes
	 */
	public int getByes() {
        return mByes;
	}

	/**
	 * @param byes the byes to set
	 */
	public void setByes(int byes) {
		mByes = byes;
	}

	/**
	 * @return the points
	 */
	public int getPoints() {
		return mPoints;
	}

	/**
	 * @param points the points to set
	 */
	public void setPoints(int points) {
		mPoints = points;
	}

	/**
	 * Returns the user's full name
	 */
	@Override
	public String toString() {
		return mFirstName + " " + mSurname;
	}
	
	private User() {
	}

	/**
	 * id, first_name, surname and team_name are required: getLong and getString throw
	 * JSONException when a key is missing, so a partial record fails as a whole instead of giving
	 * a half-filled user.
	 */
	public static User fromJson(JSONObject jsonObject) throws JSONException {
		User user = new User();
		user.setId(jsonObject.getLong("id"));
		user.setFirstName(jsonObject.getString("first_name"));
		user.setSurname(jsonObject.getString("surname"));
		user.setTeamName(jsonObject.getString("team_name"));
		// Every field from here on is optional. A missing key leaves false or 0, so a user with no
		// results reads as 0 wins, 0 points and a budget of 0.
		user.setAdmin(jsonObject.optBoolean("admin", false));
		user.setBudget(jsonObject.optLong("budget"));
		user.setTotalTrades(jsonObject.optInt("total_trades"));
		user.setRoundTrades(jsonObject.optInt("round_trades"));
		user.setTotalScore(jsonObject.optLong("total_score"));
		user.setRoundScore(jsonObject.optLong("round_score"));
		user.setWins(jsonObject.optInt("wins"));
		user.setLosses(jsonObject.optInt("losses"));
		user.setByes(jsonObject.optInt("byes"));
		user.setDraws(jsonObject.optInt("draws"));
		user.setPoints(jsonObject.optInt("points"));

		return user;
	}
}
