/*
 * PlayerGame built from JSON through populate that reports its fielding score and fielding
 * subscore as its main score and subscore.
 */
package net.evlatra;

import org.json.JSONException;
import org.json.JSONObject;

public class FieldingGame extends PlayerGame {

	private FieldingGame() {
		
	}
	
	public static FieldingGame fromJson(JSONObject json) throws JSONException {
		FieldingGame game = new FieldingGame();
		game.populate(json);
		
		return game;
	}
	
	@Override
	public String getSubscore() {
		return getFieldingSubscore();
	}

	@Override
	public int getScore() {
		return getFieldingScore();
	}

}
