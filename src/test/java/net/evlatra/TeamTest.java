/*
 * Exercises My Team and the screens it leads to, each opened with a session token. The tests cover
 * the coach's header figures and players grouped by role, and the captain mark and button. They
 * also cover a trade that first fails for lack of money and then goes through, and a round's score
 * split by role. Rows are built straight from the adapters by row(), and plain list items are
 * tapped by their text through pick(). Several tests reopen My Team with the same token, to check
 * what was saved rather than only what the screen shows.
 */
package net.evlatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TeamTest extends AppTestBase {

    /** The coach's own team, the first screen after logging in. */
    private MainActivity myTeam(String token) {
        MainActivity main = openMain(token);
        settle();
        return main;
    }

    /**
     * getChildView gets no view to reuse, so each call builds a fresh row. A row read before a
     * change must be fetched again afterwards to see the change, as captainIsSetFromATeamRow does.
     * Other tests can also use it, since it is package-private and static.
     */
    static View row(View screen, int listId, int group, int child) {
        ExpandableListView list = (ExpandableListView) screen.findViewById(listId);
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    @Test
    public void myTeamShowsCoachTotalsCashTradesAndPlayersByRole() {
        MainActivity main = myTeam("s-priya");
        View team = main.findViewById(R.id.fragment_container);
        assertEquals("My Team", main.getTitle());
        assertEquals("Silly Mid Ons", text(team, R.id.team_name_textView));
        assertEquals("Priya Raman", text(team, R.id.coach_name_textView));
        assertEquals("Total: 645", text(team, R.id.total_score_textView));
        assertEquals("Last Round: 343", text(team, R.id.this_round_textView));
        assertEquals("Cash: $39000", text(team, R.id.budget_textView));
        assertEquals("Trades this round: 0", text(team, R.id.round_trades_textView));
        assertEquals("Lockout is off", text(team, R.id.lockout_textView));
        // s-priya already has a captain, so the no-captain notice is hidden.
        assertEquals(View.GONE, team.findViewById(R.id.no_captain_textView).getVisibility());
        ExpandableListAdapter players =
                ((ExpandableListView) team.findViewById(R.id.team_listView)).getExpandableListAdapter();
        assertEquals("Batsmen", players.getGroup(0));
        assertEquals(5, players.getChildrenCount(0));
        assertEquals(3, players.getChildrenCount(2));
        // Group 0, child 0 is the captain and shows the selected marker. A non-captain row in
        // group 1 shows the plain captain button instead.
        View captain = row(team, R.id.team_listView, 0, 0);
        assertEquals("Arjun Mehta", text(captain, R.id.player_name_textView));
        assertEquals(View.VISIBLE, captain.findViewById(R.id.captain_selectedButton).getVisibility());
        assertEquals(View.VISIBLE, row(team, R.id.team_listView, 1, 0)
                .findViewById(R.id.captain_button).getVisibility());
    }

    @Test
    public void tradeCountsShowAfterALoginThatCameBeforeTheRoundWasKnown() {
        // Here the session comes from a Facebook login instead of a stored token, and the trade
        // counts must still be visible.
        LoginActivity login = LoginTest.facebookLogin("fb-priya");
        settle();
        View team = follow(login, MainActivity.class).findViewById(R.id.fragment_container);
        settle();
        assertEquals(View.VISIBLE, team.findViewById(R.id.round_trades_textView).getVisibility());
        assertEquals(View.VISIBLE, team.findViewById(R.id.total_trades_textView).getVisibility());
    }

    @Test
    public void captainIsSetFromATeamRow() {
        MainActivity main = myTeam("s-sam");
        View team = main.findViewById(R.id.fragment_container);
        // s-sam starts with no captain, so the notice is shown.
        assertEquals(View.VISIBLE, team.findViewById(R.id.no_captain_textView).getVisibility());
        row(team, R.id.team_listView, 1, 2).findViewById(R.id.captain_button).performClick();
        settle();
        // Fetched again, because the row built before the click does not change.
        View marked = row(team, R.id.team_listView, 1, 2);
        assertEquals(View.VISIBLE, marked.findViewById(R.id.captain_selectedButton).getVisibility());
        assertEquals(View.GONE, marked.findViewById(R.id.captain_button).getVisibility());
        assertEquals(View.GONE, team.findViewById(R.id.no_captain_textView).getVisibility());
        // A fresh My Team for the same token proves that the captain was saved.
        MainActivity again = myTeam("s-sam");
        assertEquals(View.VISIBLE, row(again.findViewById(R.id.fragment_container), R.id.team_listView, 1, 2)
                .findViewById(R.id.captain_selectedButton).getVisibility());
    }

    /**
     * Compares each adapter item's toString with the name and returns the first match. An absent
     * name throws AssertionError, so the test fails with the missing player's name.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static void pick(ListView list, String name) {
        int i = position(list, name);
        // Passes a freshly built item view, its position and the adapter's id for that position,
        // as a tap on the list would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
    }

    @Test
    public void tradeSwapsAPlayerWithinTheBudget() {
        MainActivity main = myTeam("s-lena");
        View dropped = row(main.findViewById(R.id.fragment_container), R.id.team_listView, 1, 1);
        assertEquals("Liam Fraser", text(dropped, R.id.player_name_textView));
        dropped.findViewById(R.id.trade_button).performClick();
        TradeActivity trade = follow(main, TradeActivity.class);
        settle();
        View screen = trade.getWindow().getDecorView();
        assertEquals("Trading Liam Fraser", text(screen, R.id.trade_header_textView));
        // The coach has $8000 of cash before the trade.
        assertEquals("$8000", text(screen, R.id.budget_textView));
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        pick(list, "Dev Sharma");
        // The failed pick shows a toast, and the trade menu item is still not shown, so its lookup
        // gives null.
        assertEquals("You don't have enough money", ShadowToast.getTextOfLatestToast());
        assertEquals(null, screen.findViewById(R.id.menu_item_trade));
        pick(list, "Jack Thornton");
        // After a pick the coach can afford, the menu item appears and is clicked to make the
        // trade.
        screen.findViewById(R.id.menu_item_trade).performClick();
        settle();
        assertTrue(trade.isFinishing());
        View team = myTeam("s-lena").findViewById(R.id.fragment_container);
        assertEquals("Jack Thornton", text(row(team, R.id.team_listView, 1, 1), R.id.player_name_textView));
        // Cash of $0 means Jack Thornton costs exactly 8000 more than Liam Fraser.
        assertEquals("Cash: $0", text(team, R.id.budget_textView));
        assertEquals("Trades this round: 2", text(team, R.id.round_trades_textView));
    }

    @Test
    public void roundScoreShowsRoleTotalsPlayersAndCaptain() {
        MainActivity main = myTeam("s-priya");
        Spinner rounds = (Spinner) main.findViewById(R.id.round_spinner);
        SpinnerAdapter adapter = rounds.getAdapter();
        assertEquals(2, adapter.getCount());
        // Item 1 of the spinner gives round 2, so spinner positions count from round 1.
        adapter.getDropDownView(1, null, rounds).performClick();
        // getNextStartedActivity only takes the intent, so the test starts the score screen itself
        // with open().
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra(TeamScoreActivity.EXTRA_ROUND, 0));
        TeamScoreActivity score = open(TeamScoreActivity.class, intent);
        settle();
        View screen = score.getWindow().getDecorView();
        assertEquals("Round 2", score.getTitle());
        assertEquals("Silly Mid Ons", text(screen, R.id.team_name_textView));
        // 343 matches the "Last Round: 343" shown on My Team for the same coach.
        assertEquals("343", text(screen, R.id.team_score_textView));
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.player_listView);
        View header = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        // The batsmen section scores 208 of the team's 343.
        assertEquals("208", text(header, R.id.section_score_textView));
        View captain = row(screen, R.id.player_listView, 0, 0);
        // The captain's name gets "(C)". His score of 71 is shown with a 61-run subscore beside
        // it.
        assertEquals("Arjun Mehta (C)", text(captain, R.id.name_textView));
        assertEquals("71", text(captain, R.id.score_textView));
        assertEquals("61 runs", text(captain, R.id.subscore_textView));
        assertEquals("Dev Sharma", text(row(screen, R.id.player_listView, 0, 1), R.id.name_textView));
    }
}
