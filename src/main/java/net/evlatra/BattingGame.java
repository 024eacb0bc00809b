/*
 * A PlayerGame whose score and subscore are its batting figures; the private constructor leaves
 * fromJson, filling fields through populate, as the only way in.
 */
package net.evlatra;

import org.json.JSONException;
import org.json.JSONObject;

public class BattingGame extends PlayerGame {
    private BattingGame() {
        
    }
    
    public static BattingGame fromJson(JSONObject json) throws JSONException {
        BattingGame game = new BattingGame();
        game.populate(json);
        return game;
    }
    
    @Override
    public int getScore() {
        return getBattingScore();
    }

    @Override
    public String getSubscore() {
        return getBattingSubscore();
    }
}
