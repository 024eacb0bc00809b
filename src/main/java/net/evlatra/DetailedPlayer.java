/*
 * Extends Player with overall and per-round price changes and average scores for batting, bowling
 * and fielding, plus a list of per-game records. fromJson builds an empty instance and calls read.
 * read first lets Player parse the shared fields, then fills these fields and appends one
 * PlayerGame for each entry under "games".
 */
package net.evlatra;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailedPlayer extends Player {

	private int mOverallBattingPriceChange;
	private int mOverallBowlingPriceChange;
	private int mOverallFieldingPriceChange;
	private int mRoundBattingPriceChange;
	private int mRoundBowlingPriceChange;
	private int mRoundFieldingPriceChange;
	private double mAverageBattingScore;
	private double mAverageBowlingScore;
	private double mAverageFieldingScore;
	/**
	 * getGames hands out this same list, so callers see and can change the player's stored games.
	 */
	private ArrayList<PlayerGame> mGames;
	
	public int getOverallBattingPriceChange() {
		return mOverallBattingPriceChange;
	}

	public int getOverallBowlingPriceChange() {
		return mOverallBowlingPriceChange;
	}

	public int getOverallFieldingPriceChange() {
		return mOverallFieldingPriceChange;
	}

	public int getRoundBattingPriceChange() {
		return mRoundBattingPriceChange;
	}

	public int getRoundBowlingPriceChange() {
		return mRoundBowlingPriceChange;
	}

	public int getRoundFieldingPriceChange() {
		return mRoundFieldingPriceChange;
	}
	
	public ArrayList<PlayerGame> getGames() {
		return mGames;
	}

	/**
	 * The games list must exist before read, because read appends to it rather than replacing it.
	 */
	protected DetailedPlayer() {
		
		mGames = new ArrayList<PlayerGame>();
		
		mOverallBattingPriceChange = 0;
		mOverallBowlingPriceChange = 0;
		mOverallFieldingPriceChange = 0;
	}
	
	public double getAverageBattingScore() {
		return mAverageBattingScore;
	}
	
	public double getAverageBowlingScore() {
		return mAverageBowlingScore;
	}

	public double getAverageFieldingScore() {
		return mAverageFieldingScore;
	}
	
	public static DetailedPlayer fromJson(JSONObject json) throws JSONException {
		DetailedPlayer player = new DetailedPlayer();
		player.read(json);
		
		return player;
	}

	@Override
	protected void read(JSONObject json) throws JSONException {
		super.read(json);
		
		// Missing or non-numeric change fields fall back to 0 rather than throwing.
		mOverallBattingPriceChange = json.optInt("batting_price_change", 0);
		mOverallBowlingPriceChange = json.optInt("bowling_price_change", 0);
		mOverallFieldingPriceChange = json.optInt("fielding_price_change", 0);
		
		mRoundBattingPriceChange = json.optInt("batting_price_change_round", 0);
		mRoundBowlingPriceChange = json.optInt("bowling_price_change_round", 0);
		mRoundFieldingPriceChange = json.optInt("fielding_price_change_round", 0);
		
		// optDouble without a fallback yields NaN when the key is absent, so averages may be NaN.
		mAverageBattingScore = json.optDouble("bat_average");
		mAverageBowlingScore = json.optDouble("bowl_average");
		mAverageFieldingScore = json.optDouble("field_average");
		
		// "games" is optional. When present it must be an array of objects, or getJSONArray and
		// getJSONObject throw JSONException and abort the parse.
		if (json.has("games")) {
			JSONArray games = json.getJSONArray("games");
			
			for (int i = 0; i < games.length(); i++) {
				JSONObject game = games.getJSONObject(i);
				PlayerGame playerGame = PlayerGame.fromJson(game);
				mGames.add(playerGame);
			}
		}
	}
	
	
}
