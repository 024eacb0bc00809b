/*
 * A PlayerGame whose score and subscore are its bowling figures; the private constructor leaves
 * fromJson, filling fields through populate, as the only way in.
 */
package net.evlatra;

import org.json.JSONException;
import org.json.JSONObject;

public class BowlingGame extends PlayerGame {
    private BowlingGame() {
        
    }
    
    public static BowlingGame fromJson(JSONObject json) throws JSONException {
        BowlingGame game = new BowlingGame();
        game.populate(json);
        return game;
    }
    
    @Override
    public int getScore() {
        return getBowlingScore();
    }

    @Override
    public String getSubscore() {
        return getBowlingSubscore();
    }
}
