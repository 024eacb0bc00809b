/*
 * Stand-in for the league server, a game's server that is not here. It answers the app's calls
 * from the league in stubs/league.json and from what earlier calls changed: on 127.0.0.1:80 for
 * http://sports-app.example/api/ and on 127.0.0.1:443, with the certificate the build makes, for
 * https://league-server.example/api/auth. stubs/hosts points both names at this machine.
 */
package league;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LeagueServer implements HttpHandler {
    private static final String[] ROLES = {"bat", "bowl", "field"};
    private static final String[] LISTS = {"batsmen", "bowlers", "fielders"};
    private static final String[] PREFIXES = {"batting", "bowling", "fielding"};
    private static final int[] SIZES = {5, 3, 3};
    private static final int NO_USER = 1025;
    private static final int TEAM_NOT_SELECTED = 1023;

    private static LeagueServer sServer;

    private JSONObject mLeague;
    /** Signup sessions handed out for identities with no user: {token kind, token}. */
    private final Map<String, String[]> mPending = new HashMap<>();

    /** An error answer: a non-200 status with a JSON body. */
    private static class Failure extends RuntimeException {
        final int mStatus;
        final JSONObject mBody;

        Failure(int status, JSONObject body) {
            mStatus = status;
            mBody = body;
        }
    }

    /** Starts the server once in this JVM, and each time loads the league afresh from its file. */
    public static synchronized void start() throws Exception {
        if (sServer == null) {
            sServer = new LeagueServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/api/", sServer);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/api/", sServer);
            https.start();
        }
        synchronized (sServer) {
            sServer.mLeague = new JSONObject(new String(Files.readAllBytes(
                    Paths.get(System.getProperty("league.data"))), StandardCharsets.UTF_8));
            sServer.mPending.clear();
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("league.password").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("league.keystore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            answer = answer(exchange);
        } catch (Failure f) {
            status = f.mStatus;
            answer = f.mBody;
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = error("Bad request: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)));
        }
        String session = exchange.getRequestHeaders().getFirst("session");
        JSONObject sessions = mLeague.getJSONObject("sessions");
        switch (path) {
            case "auth":
                return auth(params);
            case "competition/list":
                JSONArray competitions = new JSONArray();
                JSONArray all = mLeague.getJSONArray("competitions");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject c = all.getJSONObject(i);
                    competitions.put(new JSONObject().put("id", c.get("id")).put("name", c.get("name")));
                }
                return new JSONObject().put("competitions", competitions);
            case "signup":
                return signup(params);
            case "auth/logout":
                // Ending a token that is not there is no error, so a logout always completes.
                if (session != null) {
                    sessions.remove(session);
                }
                return new JSONObject();
        }
        JSONObject user = session == null ? null : find("users", sessions.optLong(session, -1));
        if (user == null) {
            throw new Failure(401, error("Not logged in").put("auth-error", true));
        }
        JSONObject competition = mLeague.getJSONObject("competition");
        switch (path) {
            case "me":
                return userJson(user);
            case "competition":
                return new JSONObject()
                        .put("current_round", competition.get("current_round"))
                        .put("num_rounds", competition.get("num_rounds"))
                        .put("lockout", competition.get("lockout"))
                        .put("updating", competition.get("updating"));
            case "team/list":
                return teamList(user, params);
            case "team/select":
                return select(user, params);
            case "team/set_captain":
                return setCaptain(user, params);
            case "team/available":
                return available(user, params);
            case "team/trade":
                return trade(user, params);
            case "team/score":
                return teamScore(need(find("users", Long.parseLong(params.get("team"))), "No such team"),
                        Integer.parseInt(params.get("round")));
            case "ladder":
                JSONArray users = new JSONArray();
                for (JSONObject u : each("users")) {
                    users.put(userJson(u));
                }
                return new JSONObject().put("users", users);
            case "players":
                JSONArray players = new JSONArray();
                for (JSONObject p : each("players")) {
                    players.put(playerJson(p));
                }
                return new JSONObject().put("players", players);
            case "players/trades":
                return trades();
            case "scores":
                JSONArray games = new JSONArray();
                int round = Integer.parseInt(params.get("round"));
                for (JSONObject g : each("games")) {
                    if (g.getInt("round") == round) {
                        games.put(gameJson(g, true));
                    }
                }
                return new JSONObject().put("players", games);
            case "matchups":
                return matchups(competition.getInt("current_round"));
            case "chat":
                return chat(user, params.get("message"));
            case "admin/lockout":
                if (!user.optBoolean("admin")) {
                    throw fail(403, "Admins only", 0);
                }
                competition.put("lockout", "on".equals(params.get("lockout")));
                return new JSONObject().put("lockout", competition.getBoolean("lockout"));
        }
        if (path.startsWith("player/")) {
            return player(need(find("players", Long.parseLong(path.substring(7))), "No such player"));
        }
        if (path.startsWith("matchups/")) {
            return matchups(Integer.parseInt(path.substring(9)));
        }
        throw fail(404, "No such call: " + path, 0);
    }

    private JSONObject auth(Map<String, String> params) throws JSONException {
        String kind = params.containsKey("fbtoken") ? "fbtoken" : "gtoken";
        String token = params.get(kind);
        if (token == null || token.isEmpty()) {
            throw fail(400, "No token", 0);
        }
        for (JSONObject u : each("users")) {
            if (token.equals(u.optString(kind))) {
                return new JSONObject().put("session", newSession(u)).put("user", userJson(u));
            }
        }
        String pending = "p-" + UUID.randomUUID();
        mPending.put(pending, new String[]{kind, token});
        throw new Failure(400, error("No user for this account").put("code", NO_USER)
                .put("session", pending));
    }

    private JSONObject signup(Map<String, String> params) throws JSONException {
        String[] identity = mPending.get(params.get("session"));
        if (identity == null) {
            throw fail(400, "Please sign in again", 0);
        }
        JSONObject competition = null;
        for (JSONObject c : each("competitions")) {
            if (c.getString("id").equals(params.get("competition"))) {
                competition = c;
            }
        }
        if (competition == null || !competition.getString("code").equals(params.get("code"))) {
            throw fail(400, "Wrong competition code", 0);
        }
        JSONObject user = new JSONObject().put("id", mLeague.getJSONArray("users").length() + 1)
                .put("admin", false).put("competition", competition.get("id"))
                .put("budget", mLeague.getJSONObject("competition").getLong("starting_budget"))
                .put("total_trades", 0).put("round_trades", 0).put(identity[0], identity[1]);
        for (String key : new String[]{"first_name", "surname", "team_name", "email"}) {
            String value = params.get(key);
            if (value == null || value.isEmpty()) {
                throw fail(400, "Please fill in every field", 0);
            }
            user.put(key, value);
        }
        mLeague.getJSONArray("users").put(user);
        mPending.remove(params.get("session"));
        return new JSONObject().put("session", newSession(user));
    }

    private JSONObject teamList(JSONObject user, Map<String, String> params) throws JSONException {
        JSONObject owner = params.containsKey("team")
                ? need(find("users", Long.parseLong(params.get("team"))), "No such team") : user;
        JSONObject team = owner.optJSONObject("team");
        if (team == null && owner == user) {
            throw fail(400, "Pick your team first", TEAM_NOT_SELECTED);
        }
        JSONObject answer = new JSONObject().put("user", userJson(owner));
        for (int i = 0; i < ROLES.length; i++) {
            JSONArray players = new JSONArray();
            for (int j = 0; team != null && j < team.getJSONArray(ROLES[i]).length(); j++) {
                players.put(playerJson(find("players", team.getJSONArray(ROLES[i]).getLong(j))));
            }
            answer.put(LISTS[i], players);
        }
        return answer.putOpt("captain", owner.optJSONObject("captain"));
    }

    private JSONObject select(JSONObject user, Map<String, String> params) throws JSONException {
        if (user.optJSONObject("team") != null) {
            throw fail(400, "Your team is already picked", 0);
        }
        JSONObject team = new JSONObject();
        long price = 0;
        for (int i = 0; i < ROLES.length; i++) {
            JSONArray ids = new JSONArray();
            String list = params.get(PREFIXES[i]);
            for (String id : list == null ? new String[0] : list.split(",")) {
                JSONObject player = need(find("players", Long.parseLong(id)), "No such player");
                ids.put(player.getLong("id"));
                price += player.getLong(PREFIXES[i] + "_price");
            }
            if (ids.length() != SIZES[i]) {
                throw fail(400, "Pick 5 batsmen, 3 bowlers and 3 fielders", 0);
            }
            team.put(ROLES[i], ids);
        }
        if (price > user.getLong("budget")) {
            throw fail(400, "That team is over your budget", 0);
        }
        user.put("team", team).put("budget", user.getLong("budget") - price);
        return new JSONObject();
    }

    private JSONObject setCaptain(JSONObject user, Map<String, String> params) throws JSONException {
        String type = params.get("type");
        long id = Long.parseLong(params.get("player"));
        if (indexOf(roleIds(user, type), id) < 0) {
            throw fail(400, "That player is not in your team", 0);
        }
        user.put("captain", new JSONObject().put("id", id).put("type", type));
        return new JSONObject();
    }

    private JSONObject available(JSONObject user, Map<String, String> params) throws JSONException {
        JSONArray owned = roleIds(user, params.get("type"));
        JSONArray players = new JSONArray();
        for (JSONObject p : each("players")) {
            if (indexOf(owned, p.getLong("id")) < 0) {
                players.put(playerJson(p));
            }
        }
        return new JSONObject().put("players", players);
    }

    private JSONObject trade(JSONObject user, Map<String, String> params) throws JSONException {
        String type = params.get("type");
        String priceKey = PREFIXES[role(type)] + "_price";
        JSONArray owned = roleIds(user, type);
        JSONObject dropped = need(find("players", Long.parseLong(params.get("dropped"))), "No such player");
        JSONObject picked = need(find("players", Long.parseLong(params.get("picked"))), "No such player");
        int slot = indexOf(owned, dropped.getLong("id"));
        if (slot < 0 || indexOf(owned, picked.getLong("id")) >= 0) {
            throw fail(400, "That trade does not fit your team", 0);
        }
        long budget = user.getLong("budget") + dropped.getLong(priceKey) - picked.getLong(priceKey);
        if (budget < 0) {
            throw fail(400, "You don't have enough money", 0);
        }
        owned.put(slot, picked.getLong("id"));
        user.put("budget", budget)
                .put("total_trades", user.getInt("total_trades") + 1)
                .put("round_trades", user.getInt("round_trades") + 1);
        JSONObject captain = user.optJSONObject("captain");
        if (captain != null && captain.getLong("id") == dropped.getLong("id")
                && type.equals(captain.getString("type"))) {
            user.remove("captain");
        }
        mLeague.getJSONArray("trades").put(new JSONObject().put("user", user.get("id"))
                .put("dropped", dropped.get("id")).put("picked", picked.get("id"))
                .put("type", type).put("time", System.currentTimeMillis() / 1000));
        return new JSONObject();
    }

    /** The team's games of the round, by role, and the role totals. */
    private JSONObject teamScore(JSONObject owner, int round) throws JSONException {
        JSONObject team = owner.optJSONObject("team");
        JSONObject answer = new JSONObject().put("id", owner.getLong("id") * 1000 + round);
        for (int i = 0; i < ROLES.length; i++) {
            JSONArray games = new JSONArray();
            int score = 0;
            for (int j = 0; team != null && j < team.getJSONArray(ROLES[i]).length(); j++) {
                long id = team.getJSONArray(ROLES[i]).getLong(j);
                for (JSONObject g : each("games")) {
                    if (g.getLong("player") == id && g.getInt("round") == round) {
                        games.put(gameJson(g, true));
                        score += g.getInt(PREFIXES[i] + "_score");
                    }
                }
            }
            answer.put(LISTS[i], games).put(PREFIXES[i] + "_score", score);
        }
        return answer.putOpt("captain", owner.optJSONObject("captain"));
    }

    private int roundScore(JSONObject owner, int round) throws JSONException {
        JSONObject score = teamScore(owner, round);
        return score.getInt("batting_score") + score.getInt("bowling_score")
                + score.getInt("fielding_score");
    }

    private JSONObject player(JSONObject player) throws JSONException {
        JSONObject answer = new JSONObject(player.toString());
        JSONArray games = new JSONArray();
        double[] totals = new double[ROLES.length];
        for (JSONObject g : each("games")) {
            if (g.getLong("player") == player.getLong("id")) {
                games.put(gameJson(g, false));
                for (int i = 0; i < ROLES.length; i++) {
                    totals[i] += g.getInt(PREFIXES[i] + "_score");
                }
            }
        }
        for (int i = 0; i < ROLES.length; i++) {
            answer.put(ROLES[i] + "_average", games.length() == 0 ? 0 : totals[i] / games.length());
        }
        return answer.put("games", games);
    }

    private JSONObject trades() throws JSONException {
        JSONArray all = mLeague.getJSONArray("trades");
        JSONArray trades = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject t = all.getJSONObject(i);
            JSONObject user = find("users", t.getLong("user"));
            trades.put(new JSONObject()
                    .put("dropped", name(find("players", t.getLong("dropped"))))
                    .put("picked", name(find("players", t.getLong("picked"))))
                    .put("team", user.getString("team_name"))
                    .put("coach", name(user))
                    .put("type", t.getString("type"))
                    .put("time", t.getLong("time")));
        }
        return new JSONObject().put("trades", trades);
    }

    private JSONObject matchups(int round) throws JSONException {
        JSONArray pairs = mLeague.getJSONObject("matchups").optJSONArray(Integer.toString(round));
        JSONArray matchups = new JSONArray();
        for (int i = 0; pairs != null && i < pairs.length(); i++) {
            JSONObject matchup = new JSONObject();
            String[] sides = {"home", "away"};
            for (int j = 0; j < pairs.getJSONArray(i).length(); j++) {
                JSONObject team = find("users", pairs.getJSONArray(i).getLong(j));
                matchup.put(sides[j] + "_team", team.getString("team_name"))
                        .put(sides[j] + "_id", team.getLong("id"))
                        .put(sides[j] + "_score", roundScore(team, round));
            }
            matchups.put(matchup);
        }
        return new JSONObject().put("matchups", matchups);
    }

    /** Answers the messages so far; a posted message joins them after the answer is made. */
    private JSONObject chat(JSONObject user, String message) throws JSONException {
        JSONArray messages = new JSONArray();
        for (JSONObject m : each("messages")) {
            JSONObject sender = find("users", m.getLong("user"));
            messages.put(new JSONObject().put("message", m.getString("message"))
                    .put("timestamp", m.getLong("timestamp"))
                    .put("sender", new JSONObject().put("first_name", sender.getString("first_name"))
                            .put("surname", sender.getString("surname"))));
        }
        if (message != null) {
            mLeague.getJSONArray("messages").put(new JSONObject().put("user", user.get("id"))
                    .put("message", message).put("timestamp", System.currentTimeMillis() / 1000));
        }
        return new JSONObject().put("messages", messages);
    }

    private JSONObject userJson(JSONObject user) throws JSONException {
        JSONObject answer = new JSONObject();
        for (String key : new String[]{"id", "first_name", "surname", "team_name", "admin", "budget",
                "total_trades", "round_trades", "wins", "losses", "draws", "byes", "points"}) {
            answer.putOpt(key, user.opt(key));
        }
        int current = mLeague.getJSONObject("competition").getInt("current_round");
        long total = 0;
        for (int round = 1; round <= current; round++) {
            total += roundScore(user, round);
        }
        return answer.put("total_score", total).put("round_score", roundScore(user, current - 1));
    }

    private static JSONObject playerJson(JSONObject player) throws JSONException {
        JSONObject answer = new JSONObject();
        for (String key : new String[]{"id", "first_name", "surname", "batting_price",
                "bowling_price", "fielding_price"}) {
            answer.put(key, player.get(key));
        }
        return answer;
    }

    private JSONObject gameJson(JSONObject game, boolean withPlayer) throws JSONException {
        JSONObject answer = new JSONObject(game.toString());
        answer.remove("player");
        return withPlayer ? answer.put("player", playerJson(find("players", game.getLong("player")))) : answer;
    }

    private String newSession(JSONObject user) throws JSONException {
        String session = "s-" + UUID.randomUUID();
        mLeague.getJSONObject("sessions").put(session, user.getLong("id"));
        return session;
    }

    private JSONArray roleIds(JSONObject user, String type) throws JSONException {
        JSONObject team = user.optJSONObject("team");
        if (team == null) {
            throw fail(400, "Pick your team first", TEAM_NOT_SELECTED);
        }
        return team.getJSONArray(ROLES[role(type)]);
    }

    private static int role(String type) {
        for (int i = 0; i < ROLES.length; i++) {
            if (ROLES[i].equals(type)) {
                return i;
            }
        }
        throw fail(400, "No such type: " + type, 0);
    }

    private static int indexOf(JSONArray ids, long id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getLong(i) == id) {
                return i;
            }
        }
        return -1;
    }

    private Iterable<JSONObject> each(String list) throws JSONException {
        JSONArray array = mLeague.getJSONArray(list);
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private JSONObject find(String list, long id) throws JSONException {
        for (JSONObject item : each(list)) {
            if (item.getLong("id") == id) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject need(JSONObject item, String message) {
        if (item == null) {
            throw fail(404, message, 0);
        }
        return item;
    }

    private static String name(JSONObject person) throws JSONException {
        return person.getString("first_name") + " " + person.getString("surname");
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Failure fail(int status, String message, int code) {
        JSONObject body = error(message);
        try {
            return new Failure(status, code == 0 ? body : body.put("code", code));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
