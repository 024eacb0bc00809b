/*
 * A player parsed from JSON with a name and separate batting, bowling and fielding prices;
 * getPrice picks one of those prices by Type, and players sort by surname.
 */
package net.evlatra;

import org.json.JSONException;
import org.json.JSONObject;

public class Player implements Comparable<Player> {
    private long mId;
    private String mFirstName;
    private String mSurname;
    private int mBattingPrice;
    private int mBowlingPrice;
    private int mFieldingPrice;

    public String getFirstName() {
        return mFirstName;
    }

    public String getSurname() {
        return mSurname;
    }

    public String getName() {
        return mFirstName + " " + mSurname;
    }

    public int getBattingPrice() {
        return mBattingPrice;
    }

    public int getBowlingPrice() {
        return mBowlingPrice;
    }

    public int getFieldingPrice() {
        return mFieldingPrice;
    }

    /**
     * Returns -1 when the type matches none of the three cases.
     */
    public int getPrice(Type type) {
        int value = -1;
        switch (type) {
            case BAT:
                value = getBattingPrice();
                break;
            case BOWL:
                value = getBowlingPrice();
                break;
            case FIELD:
                value = getFieldingPrice();
                break;
        }
        return value;
    }

    public long getId() {
        return mId;
    }

    protected void read(JSONObject json) throws JSONException {
        mFirstName = json.getString("first_name");
        // The surname is optional: optString gives an empty string when it is absent, so getName
        // then ends in a trailing space, while every other field read here throws JSONException if
        // missing.
        mSurname = json.optString("surname");
        mBattingPrice = json.getInt("batting_price");
        mBowlingPrice = json.getInt("bowling_price");
        mFieldingPrice = json.getInt("fielding_price");
        mId = json.getLong("id");
    }

    public static Player fromJson(JSONObject json) throws JSONException {
        Player player = new Player();
        player.read(json);
        return player;
    }    

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Protected, so plain instances come from fromJson, which fills the fields through read.
     */
    protected Player() {
    }

    /**
     * Compares surnames only, and case-sensitively, so two players sharing a surname count as
     * equal whatever their first names.
     */
    @Override
    public int compareTo(Player player) {
        return mSurname.compareTo(player.getSurname());
    }
}
