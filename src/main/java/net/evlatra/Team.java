/*
 * Holds one squad as three player lists, batsmen, bowlers and fielders, plus a captain. Each read
 * method replaces one list from a JSON array and also registers every parsed player with the
 * PlayerHandler singleton. getPlayer and getCount pick the list by Type, and the static getType
 * pair converts between Type and the strings "bat", "bowl" and "field".
 */
package net.evlatra;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Team implements ITeam {

	private ArrayList<Player> mBatsmen, mBowlers, mFielders;
	private Captain mCaptain;
	
	private PlayerHandler mPlayerHandler;
	
	/**
	 * The sizes 5, 3 and 3 are initial capacities only; the lists grow past them.
	 */
	public Team() {
		mBatsmen = new ArrayList<Player>(5);
		mBowlers = new ArrayList<Player>(3);
		mFielders = new ArrayList<Player>(3);
		
		mPlayerHandler = PlayerHandler.getInstance();
	}
	
	public void clear() {
		mBatsmen.clear();
		mBowlers.clear();
		mFielders.clear();
		mCaptain = null;
	}
	
	/**
	 * Returns null for any other string, and throws NullPointerException if typeName is null.
	 */
	public static Type getType(String typeName) {
		Type type = null;
		if (typeName.equals("bat")) {
			type = Type.BAT;
		} else if (typeName.equals("bowl")) {
			type = Type.BOWL;
		} else if (typeName.equals("field")) {
			type = Type.FIELD;
		}
		return type;
	}
	
	/**
	 * Switching on a null type throws NullPointerException.
	 */
	public static String getType(Type type) {
		String string = null;
		switch (type) {
		case BAT:
			string = "bat";
			break;
		case BOWL:
			string = "bowl";
			break;
		case FIELD:
			string = "field";
			break;
		}
		return string;
	}
	
	/**
	 * Throws IndexOutOfBoundsException when i is outside 0 to getCount(type) - 1.
	 */
	public Player getPlayer(Type type, int i) {
		Player player = null;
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
	
	/**
	 * Lazily creates an empty Captain so callers never receive null; TeamFragment checks its id
	 * against -1.
	 */
	public Captain getCaptain() { 
		if (mCaptain == null) {
			mCaptain = new Captain();
		}
		return mCaptain;
	}
	public void setCaptain(Captain captain) { mCaptain = captain; }
	
	/**
	 * Clearing first makes a repeated read replace the batsmen rather than append; the bowler and
	 * fielder readers follow the same pattern.
	 */
	public void readBatsmen(JSONArray json) throws JSONException {
		mBatsmen.clear();
		for (int i = 0; i < json.length(); ++i) {
			Player batsman = Player.fromJson(json.getJSONObject(i));
			mBatsmen.add(batsman);
			mPlayerHandler.put(batsman);
		}
	}
	
	public void readBowlers(JSONArray json) throws JSONException {
		mBowlers.clear();
		for (int i = 0; i < json.length(); ++i) {
			Player bowler = Player.fromJson(json.getJSONObject(i));
			mBowlers.add(bowler);
			mPlayerHandler.put(bowler);
		}
	}
	
	public void readFielders(JSONArray json) throws JSONException {
		mFielders.clear();
		for (int i = 0; i < json.length(); ++i) {
			Player fielder = Player.fromJson(json.getJSONObject(i));
			mFielders.add(fielder);
			mPlayerHandler.put(fielder);
		}
	}
}
