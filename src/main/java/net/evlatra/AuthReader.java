/*
 * Parses a login reply, stores its user object as CurrentUser and returns the session string; a
 * missing field throws JSONException.
 */
package net.evlatra;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthReader  {
    public static String read(String response) throws JSONException {
        JSONObject responseJson = new JSONObject(response);
        String auth = responseJson.getString("session");
        User user = User.fromJson(responseJson.getJSONObject("user"));
        CurrentUser.set(user);
        return auth;
    }
}
