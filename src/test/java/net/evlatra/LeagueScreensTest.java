/*
 * Reaches each drawer screen as a coach would: stores a token, opens the main screen, chooses a
 * drawer position and settles, then reads rows straight from the list adapters and text views. The
 * positions used are 1 ladder, 2 players, 3 results, 4 matchups, 5 recent trades and 6 trash talk.
 * mMain holds the main activity of the running test, and the private helpers turn rows into plain
 * strings so that each assertion compares the exact text on the screen. Some tests depend on
 * timing: they idle only the main looper, or run a single background task, to catch what shows
 * before an answer arrives or when answers arrive out of order.
 */
package net.evlatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

/** The screens of the drawer, each reached as a coach would. */
public class LeagueScreensTest extends AppTestBase {
    /**
     * Set by logInAs or openMain at the start of each test; choose and roundsStored both rely on
     * it being set first.
     */
    private MainActivity mMain;

    /**
     * Settling here finishes the first screen's calls before a test chooses another drawer item.
     */
    private void logInAs(String token) {
        mMain = openMain(token);
        settle();
    }

    /** The list of the screen chosen from the drawer. */
    private ListView choose(int position) {
        // The base helper idles the looper but leaves background calls waiting, so the list
        // returned may still be empty until the caller settles.
        choose(mMain, position);
        return (ListView) mMain.findViewById(android.R.id.list);
    }

    /**
     * A null convertView makes the adapter build a new row every time, so the row shows the
     * adapter's current data rather than a recycled view.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(ListView list, int position) {
        // Passes the adapter's item id as the click id, as ListView itself does, so a listener
        // that uses the id sees the real one.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /**
     * The rank text carries its own number and dot, so nothing is put between rank and name; only
     * the points get a space, giving rows such as "1. Night Watch 754".
     */
    private static String ladderRow(ListView list, int position) {
        View row = row(list, position);
        return text(row, R.id.ladder_rank) + text(row, R.id.ladder_team_name) + " "
                + text(row, R.id.ladder_points);
    }

    @Test
    public void ladderRanksByTotalOrHeadToHeadAndOpensATeamReadOnly() {
        logInAs("s-priya");
        ListView ladder = choose(1);
        settle();
        assertEquals("Ladder", mMain.getTitle());
        assertEquals("1. Night Watch 754", ladderRow(ladder, 0));
        assertEquals("6. Late Cutters 0", ladderRow(ladder, 5));
        ((Spinner) mMain.findViewById(R.id.mode_spinner)).setSelection(1);
        settle();
        assertEquals("1. Silly Mid Ons 8", ladderRow(ladder, 0));
        // Equal points fall back to the total score.
        assertEquals("5. Third Umpires 0", ladderRow(ladder, 4));
        // Row 1 is the team second on the ladder; opened from here the team is read only, so on
        // its captain row the trade button is gone while the captain marker shows.
        click(ladder, 1);
        TeamActivity team = follow(mMain, TeamActivity.class);
        settle();
        View screen = team.getWindow().getDecorView();
        assertEquals("Night Watch", text(screen, R.id.team_name_textView));
        View captain = TeamTest.row(screen, R.id.team_listView, 1, 1);
        assertEquals(View.GONE, captain.findViewById(R.id.trade_button).getVisibility());
        assertEquals(View.VISIBLE, captain.findViewById(R.id.captain_selectedButton).getVisibility());
        Spinner rounds = (Spinner) screen.findViewById(R.id.round_spinner);
        // Clicking the round spinner's first drop-down view opens that round's score screen for
        // the same team.
        rounds.getAdapter().getDropDownView(0, null, rounds).performClick();
        TeamScoreActivity score = follow(team, TeamScoreActivity.class);
        settle();
        assertEquals("Night Watch", text(score.getWindow().getDecorView(), R.id.team_name_textView));
        assertEquals("381", text(score.getWindow().getDecorView(), R.id.team_score_textView));
    }

    @Test
    public void playersBySurnameOpenTheirPricesAveragesAndGames() {
        logInAs("s-priya");
        ListView players = choose(2);
        settle();
        // The list is in surname order, and an item's toString gives the player's full name.
        assertEquals("Quinn Abbott", players.getAdapter().getItem(0).toString());
        click(players, 6);
        PlayerActivity player = follow(mMain, PlayerActivity.class);
        settle();
        View screen = player.getWindow().getDecorView();
        assertEquals("Rory Gallagher", player.getTitle());
        // Prices show a dollar sign and thousands separators, and the changes an explicit sign
        // with "overall" or "last round" after them.
        assertEquals("$8,000", text(screen, R.id.batting_price_textView));
        assertEquals("+2,000 overall", text(screen, R.id.batting_overall_price_change_textView));
        assertEquals("-500 last round", text(screen, R.id.batting_round_price_change_textView));
        assertEquals("50.5", text(screen, R.id.batting_average_textView));
        ListView games = (ListView) screen.findViewById(android.R.id.list);
        assertEquals(2, games.getAdapter().getCount());
        assertEquals("Round 1", text(row(games, 0), R.id.player_name_textView));
        // The bowling subscore reads wickets/runs conceded (overs), the format RulesTest checks on
        // a single game.
        assertEquals("0/14 (3.0)", text(row(games, 0), R.id.bowling_subscore_textView));
        // The trades item in the main screen's menu opens TradesActivity; follow checks the type.
        shadowOf(mMain).clickMenuItem(R.id.trades_menu_item);
        follow(mMain, TradesActivity.class);
    }

    @Test
    public void resultsListRoundsUpToTheCurrentOneWithEachPlayersPoints() {
        logInAs("s-priya");
        ListView rounds = choose(3);
        // The count is right before any background task runs: the results list has one row per
        // round up to the current one, three here.
        assertEquals(3, rounds.getAdapter().getCount());
        assertEquals("Round 3", rounds.getAdapter().getItem(2));
        click(rounds, 1);
        ScoresActivity scores = follow(mMain, ScoresActivity.class);
        settle();
        assertEquals("Round 2", scores.getTitle());
        ListView list = (ListView) scores.findViewById(android.R.id.list);
        // Twenty player rows for round 2; the first row's texts show the same player's batting
        // points, runs and bowling figures side by side.
        assertEquals(20, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Arjun Mehta", text(first, R.id.player_name_textView));
        assertEquals("71 points", text(first, R.id.batting_score_textView));
        assertEquals("61 runs", text(first, R.id.batting_subscore_textView));
        assertEquals("2/15 (3.0)", text(first, R.id.bowling_subscore_textView));
    }

    /**
     * Writes the round values straight into default preferences under the Competition keys, so the
     * results list can be checked at the season's edges; commit() writes before the next choose
     * reads them.
     */
    private void roundsStored(int current, int total) {
        PreferenceManager.getDefaultSharedPreferences(mMain).edit()
                .putInt(Competition.CURRENT_ROUND, current).putInt(Competition.NUM_ROUNDS, total).commit();
    }

    @Test
    public void resultsListEveryRoundOnceTheSeasonIsOverAndNoneBeforeItStarts() {
        mMain = openMain("s-priya");
        // A current round of 7 with 5 rounds in all caps the list at 5 rows.
        roundsStored(7, 5);
        assertEquals(5, choose(3).getAdapter().getCount());
        roundsStored(0, 5);
        // Choosing item 0 in between makes the next choose(3) a change of screen again, and with
        // the current round at 0 the list is empty.
        choose(0);
        assertEquals(0, choose(3).getAdapter().getCount());
    }

    /**
     * Joins the texts of the visible views only, home team, home score, vs, away team and away
     * score in that order; a score shows only once the round is played, as "(302)" right after the
     * name, and a bye leaves vs invisible, giving "Leg ByesBye".
     */
    private String matchup(ListView list, int position) {
        View row = row(list, position);
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.home_teamTextView, R.id.home_scoreTextView, R.id.vsTextView,
                R.id.away_teamTextView, R.id.away_scoreTextView}) {
            if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                shown.append(text(row, id));
            }
        }
        return shown.toString();
    }

    @Test
    public void matchupsOfTheChosenRoundShowScoresAndByesAndAreCached() {
        logInAs("s-priya");
        ListView matchups = choose(4);
        settle();
        assertEquals("Matchups", mMain.getTitle());
        assertEquals("Silly Mid Ons vs Night Watch", matchup(matchups, 0));
        assertEquals("Leg ByesBye", matchup(matchups, 2));
        assertEquals(View.INVISIBLE, row(matchups, 2).findViewById(R.id.vsTextView).getVisibility());
        Spinner rounds = (Spinner) mMain.findViewById(R.id.round_spinner);
        // Index 0 is round 1, already played, so scores now appear; round 3 earlier showed none.
        rounds.setSelection(0);
        settle();
        assertEquals("Silly Mid Ons(302) vs Leg Byes(405)", matchup(matchups, 0));
        assertEquals("Third Umpires(333)Bye", matchup(matchups, 2));
        // Round 3 shows from the cache before its new answer arrives.
        rounds.setSelection(2);
        // Only the main looper is idled, so round 3's new request has not run; what shows came
        // from the cache filled when round 3 first loaded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Silly Mid Ons vs Night Watch", matchup(matchups, 0));
        settle();
        rounds.setSelection(1);
        settle();
        // Round 1's answer, arriving after round 2 was chosen, leaves round 2 on the screen.
        rounds.setSelection(0);
        // Round 1 and round 2 requests are queued in that order; runFirstTask runs round 1's
        // alone, and the screen must still show round 2, the round chosen last, from what was
        // loaded for it earlier.
        shadowOf(Looper.getMainLooper()).idle();
        rounds.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        runFirstTask();
        assertEquals("Silly Mid Ons(343) vs Duckworth Lewis(442)", matchup(matchups, 0));
    }

    @Test
    public void recentTradesShowTypeInOutTeamAndTimeAgo() {
        logInAs("s-priya");
        ListView trades = choose(5);
        settle();
        assertEquals("Recent Trades", mMain.getTitle());
        View latest = row(trades, 0);
        // The time column is checked by its ending only, because the trade's age grows with the
        // clock the test runs on.
        assertEquals("Bowler", text(latest, R.id.type_textView));
        assertEquals("In: Kieran Walsh", text(latest, R.id.in_textView));
        assertEquals("Out: Jack Thornton", text(latest, R.id.out_textView));
        assertEquals("Night Watch (Lena Fischer)", text(latest, R.id.team_textView));
        assertTrue(text(latest, R.id.time_textView).endsWith("weeks ago"));
    }

    @Test
    public void trashTalkShowsMessagesAndSendsOnTheKeyboardsSendAction() {
        logInAs("s-priya");
        ListView chat = choose(6);
        settle();
        // The adapter is kept from before sending, so the later counts check that this same
        // adapter is updated in place.
        ListAdapter messages = chat.getAdapter();
        assertEquals(3, messages.getCount());
        assertEquals("Tom Blake", text(row(chat, 0), R.id.chat_sender));
        assertEquals("Night Watch never sleeps", text(row(chat, 2), R.id.chat_message));
        EditText input = (EditText) mMain.findViewById(R.id.chat_input);
        input.setText("Howzat");
        // The keyboard's send action sends the text; after settle() the new message is the fourth
        // row, sent by the coach, marked "just now", and the input is emptied.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        settle();
        assertEquals(4, messages.getCount());
        assertEquals("Priya Raman", text(row(chat, 3), R.id.chat_sender));
        assertEquals("just now", text(row(chat, 3), R.id.chat_time));
        assertEquals("", input.getText().toString());
        shadowOf(mMain).clickMenuItem(R.id.item_refresh_chat);
        // A refresh after sending still gives four messages, with the sent one last, so reloading
        // from the server does not repeat it.
        settle();
        assertEquals(4, messages.getCount());
        assertEquals("Howzat", text(row(chat, 3), R.id.chat_message));
    }
}
