/*
 * Checks plain rules with no server: the steps of DateUtil.getTimeAgo, and the fromJson parsers of
 * the data classes, which must throw JSONException for a record lacking a required field and give
 * defaults for the optional ones. Each refused case is a lambda run through assertRefused, so one
 * try and catch covers them all. The JSON is written with unquoted keys and single quotes, which
 * org.json's JSONObject accepts.
 */
package net.evlatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens rest on: how long ago, and what the server's objects must hold. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Both constants are long, so multiplying them by larger day counts cannot overflow int.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    /**
     * Gives a date the given milliseconds before now; a negative argument gives a date in the
     * future.
     */
    private static String ago(long millis) {
        return DateUtil.getTimeAgo(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void timeAgoStepsFromMinutesToWeeks() {
        // A future date and one 90 seconds back both read "just now".
        assertEquals("just now", ago(-5 * MINUTE));
        assertEquals("just now", ago(90 * 1000L));
        // The added second keeps each case clear of a step's edge; 61 minutes reads in the
        // singular as "1 hour ago".
        assertEquals("5 minutes ago", ago(5 * MINUTE + 1000));
        assertEquals("1 hour ago", ago(61 * MINUTE));
        assertEquals("3 hours ago", ago(3 * 60 * MINUTE + 1000));
        // A day and a minute reads "yesterday", a minute short of seven days is still counted in
        // days, eight days is "last week" and twenty-two days "3 weeks ago".
        assertEquals("yesterday", ago(DAY + MINUTE));
        assertEquals("6 days ago", ago(7 * DAY - MINUTE));
        assertEquals("last week", ago(8 * DAY));
        assertEquals("3 weeks ago", ago(22 * DAY));
    }

    private static JSONObject json(String text) throws JSONException {
        return new JSONObject(text);
    }

    /**
     * fail throws AssertionError, not JSONException, so an accepted record is not swallowed by the
     * catch below.
     */
    private static void assertRefused(String what, ThrowingRunnable parse) {
        try {
            parse.run();
            fail(what + " was accepted");
        } catch (JSONException expected) {
            // A record missing a required field fails as a whole.
        }
    }

    /**
     * Like Runnable but allowed to throw the checked JSONException, so lambdas that call fromJson
     * compile.
     */
    private interface ThrowingRunnable {
        void run() throws JSONException;
    }

    @Test
    public void userNeedsIdNamesAndTeamAndDefaultsTheRest() throws JSONException {
        // The name joins first name and surname with a space; admin is false and budget and points
        // are 0 when absent.
        User user = User.fromJson(json("{id: 3, first_name: 'Sam', surname: 'Okafor', team_name: 'DL'}"));
        assertEquals("Sam Okafor", user.getName());
        assertFalse(user.isAdmin());
        assertEquals(0, user.getBudget());
        assertEquals(0, user.getPoints());
        assertRefused("a user with no team name",
                () -> User.fromJson(json("{id: 3, first_name: 'Sam', surname: 'Okafor'}")));
    }

    @Test
    public void playerNeedsPricesButNotSurnameAndPricesByRole() throws JSONException {
        // A missing surname reads as an empty string, and getPrice picks the price of each role by
        // its Type.
        Player player = Player.fromJson(json(
                "{id: 1, first_name: 'Arjun', batting_price: 3, bowling_price: 2, fielding_price: 1}"));
        assertEquals("", player.getSurname());
        assertEquals(3, player.getPrice(Type.BAT));
        assertEquals(2, player.getPrice(Type.BOWL));
        assertEquals(1, player.getPrice(Type.FIELD));
        assertRefused("a player with no batting price", () -> Player.fromJson(json(
                "{id: 1, first_name: 'Arjun', bowling_price: 2, fielding_price: 1}")));
    }

    /**
     * The closing brace is left off so a test can append or remove fields before closing the
     * record.
     */
    private static final String GAME = "{id: 9, batting_score: 40, bowling_score: 25, fielding_score: 5,"
            + " runs: 38, runs_conceded: 27, wickets: 3, overs: '4.0', round: 2";

    @Test
    public void gameScoresAndSubscoresByRoleWithThePlayerOptional() throws JSONException {
        JSONObject json = json(GAME + "}");
        PlayerGame game = PlayerGame.fromJson(json);
        assertNull(game.getPlayer());
        // The game's score is the sum of the three role scores, 40 + 25 + 5 = 70, and the bowling
        // subscore reads wickets/runs conceded (overs), "3/27 (4.0)".
        assertEquals(70, game.getScore());
        assertEquals("38 runs", BattingGame.fromJson(json).getSubscore());
        assertEquals(25, BowlingGame.fromJson(json).getScore());
        assertEquals("3/27 (4.0)", BowlingGame.fromJson(json).getSubscore());
        assertEquals(5, FieldingGame.fromJson(json).getScore());
        assertNull(FieldingGame.fromJson(json).getSubscore());
        assertRefused("a game with no overs", () -> PlayerGame.fromJson(json(GAME.replace(" overs: '4.0',", "") + "}")));
    }

    @Test
    public void teamGameNeedsAllThreeRolesAndReadsTheCaptain() throws JSONException {
        TeamGame team = new TeamGame();
        // The refused read leaves the team not loaded, and the same object then reads a full
        // record.
        assertRefused("a team game with no fielders", () -> team.read(json(
                "{batting_score: 1, batsmen: [], bowlers: []}")));
        assertFalse(team.isLoaded());
        team.read(json("{batting_score: 40, bowling_score: 25, fielding_score: 5, captain: {id: 4,"
                + " type: 'bowl'}, batsmen: [" + GAME + "}], bowlers: [], fielders: []}"));
        // The score again sums the roles to 70, the one game in batsmen counts one batsman, and
        // the captain's type and id are read from its own object.
        assertEquals(70, team.getScore());
        assertEquals(1, team.getCount(Type.BAT));
        assertEquals(Type.BOWL, team.getCaptain().getType());
        assertEquals(4, team.getCaptain().getId());
    }

    @Test
    public void captainTypeIsReadByItsStart() throws JSONException {
        // The captain's type is matched on the start of the text, so "batting" is BAT and "field"
        // is FIELD, while "keeper" gives null; Team.getType is case-sensitive, so "Bowl" gives
        // null.
        assertEquals(Type.BAT, Captain.fromJson(json("{id: 1, type: 'batting'}")).getType());
        assertEquals(Type.FIELD, Captain.fromJson(json("{id: 1, type: 'field'}")).getType());
        assertNull(Captain.fromJson(json("{id: 1, type: 'keeper'}")).getType());
        assertEquals(Type.BOWL, Team.getType("bowl"));
        assertNull(Team.getType("Bowl"));
    }

    @Test
    public void matchupWithoutAnAwaySideIsABye() throws JSONException {
        String bye = "{home_team: 'Leg Byes', home_id: 2, home_score: 268}";
        // Both Matchup classes treat a missing away side as a bye: no away team, away id 0; the
        // data one also refuses a record with no home id.
        net.evlatra.data.Matchup matchup = net.evlatra.data.Matchup.fromJson(json(bye));
        assertNull(matchup.getAwayTeam());
        assertEquals(0, matchup.getAwayId());
        assertEquals(268, matchup.getHomeScore());
        assertNull(Matchup.fromJson(json(bye)).getAwayTeam());
        assertRefused("a matchup with no home id", () -> net.evlatra.data.Matchup.fromJson(
                json("{home_team: 'Leg Byes'}")));
    }
}
