/*
 * Holds a captain's player id and role; a new Captain starts with id -1 and no type until set.
 */
package net.evlatra;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Captain {
    private long mId;
    private Type mType;

    public Captain() {
        mId = -1;
        mType = null;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setType(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }

    public long getId() {
        return mId;
    }

    /**
     * The role is matched by prefix, so "bowler" gives BOWL. An unmatched role is logged and
     * leaves the type null, while a missing id or type throws JSONException.
     */
    public static Captain fromJson(JSONObject json) throws JSONException {
        Captain c = new Captain();

        c.setId(json.getLong("id"));
        String type = json.getString("type");
        if(type.startsWith("bat")) {
            c.setType(Type.BAT);
        } else if(type.startsWith("bowl")) {
            c.setType(Type.BOWL);
        } else if(type.startsWith("field")) {
            c.setType(Type.FIELD);
        } else {
            Log.w("FantasyCricket", "Invalid captain type: "+type);
        }
        return c;
    }
}
