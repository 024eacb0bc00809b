/*
 * Holds one team's result for a single game: batting, bowling and fielding scores, per-player game
 * records for each role, and a captain. read fills these from a JSON object and marks the game
 * loaded; missing score or id keys keep their previous values, while the three player arrays are
 * required. getPlayer, getCount and getScore(Type) pick a role by Type, and getScore() sums the
 * three scores.
 */
package net.evlatra;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamGame implements ITeam {

	private int mBattingScore, mFieldingScore, mBowlingScore;
	private ArrayList<BattingGame> mBatsmen;
	private ArrayList<BowlingGame> mBowlers;
	private ArrayList<FieldingGame> mFielders;
	private Captain mCaptain;
	
	/**
	 * Set only at the end of read, so a JSONException partway through leaves it false.
	 */
	private boolean mLoaded = false;
	
	private long mId;
	
	public TeamGame() {
		mBatsmen = new ArrayList<BattingGame>(5);
		mBowlers = new ArrayList<BowlingGame>(3);
		mFielders = new ArrayList<FieldingGame>(3);
		
		// Starts as an empty Captain so getCaptain is non-null before any read.
		mCaptain = new Captain();
	}
	
	public boolean isLoaded() {
		return mLoaded;
	}
	
	/**
	 * Each opt call falls back to the current value, so JSON without "fielding_score" keeps the
	 * old score; getJSONArray throws if an array key is missing, after the scores have already
	 * been updated.
	 */
	public void read(JSONObject game) throws JSONException {
		mId = game.optLong("id", mId);
		mBattingScore = game.optInt("batting_score", mBattingScore);
		mFieldingScore = game.optInt("fielding_score", mFieldingScore);
		mBowlingScore = game.optInt("bowling_score", mBowlingScore);
		if (game.has("captain")) {
			mCaptain = Captain.fromJson(game.getJSONObject("captain"));
		}
		readBatsmen(game.getJSONArray("batsmen"));
		readBowlers(game.getJSONArray("bowlers"));
		readFielders(game.getJSONArray("fielders"));
		
		mLoaded = true;
	}
	
	private void readBowlers(JSONArray json) throws JSONException {
		mBowlers.clear();
		for (int i = 0; i < json.length(); ++i) {
			mBowlers.add(BowlingGame.fromJson(json.getJSONObject(i)));
		}
	}
	
	private void readFielders(JSONArray json) throws JSONException {
		mFielders.clear();
		for (int i = 0; i < json.length(); ++i) {
			mFielders.add(FieldingGame.fromJson(json.getJSONObject(i)));
		}
	}
	
	private void readBatsmen(JSONArray json) throws JSONException {
		mBatsmen.clear();
		for (int i = 0; i < json.length(); ++i) {
			mBatsmen.add(BattingGame.fromJson(json.getJSONObject(i)));
		}
	}
	
	public PlayerGame getPlayer(Type type, int i) {
		PlayerGame player = null;
		switch (type) {
		case BAT:
			player = mBatsmen.get(i);
			break;
		case BOWL:
			player = mBowlers.get(i);
			break;
		case FIELD:
			player = mFielders.get(i);
			break;
		}
		return player;
	}
	
	public int getCount(Type type) {
		int count = 0;
		switch (type) {
		case BAT:
			count =  mBatsmen.size();
			break;
		case BOWL:
			count = mBowlers.size();
			break;
		case FIELD:
			count = mFielders.size();
			break;
		}
		return count;
	}
	
	public Captain getCaptain() { return mCaptain; }
	
	/**
	 * Sum of the three role scores; for example 40 batting, 25 bowling and 10 fielding give 75.
	 */
	public int getScore() {
		return mBattingScore + mBowlingScore + mFieldingScore;
	}

	/**
	 * Returns the score of the role that type selects.
	 */
	public int getScore(Type type) {
		int score = 0;
		switch (type) {
		case BAT:
			score = mBattingScore;
			break;
		case BOWL:
			score = mBowlingScore;
			break;
		case FIELD:
			score = mFieldingScore;
			break;
		}
		return score;
	}
	
}
