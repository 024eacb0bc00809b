/*
 * Drives the team-selection screen for a coach token that has no team yet. Each test ticks player
 * checkboxes by group and position in the expandable list, then checks the budget text and its
 * colour, the batsmen progress bar and whether submit is enabled. The position arrays pick fixed
 * players from group 0 (batsmen), group 1 (bowlers) and group 2 (fielders). One test submits a
 * valid team and reopens My Team to read the cash left. Another ticks a player before the coach's
 * budget has loaded.
 */
package net.evlatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;

public class SelectionTest extends AppTestBase {
    // Positions in the list, which is sorted by surname.
    private static final int[] CHEAP_BATSMEN = {3, 7, 5, 6, 19};
    /**
     * The assertions give these numbers: DEAR_BATSMEN, DEAR_BOWLERS and FIELDERS together cost
     * 162000, since the budget falls from 150000 to -12000. DEAR_BATSMEN[0] costs 14000 more than
     * CHEAP_BATSMEN[0], since swapping them lifts the budget to 2000.
     */
    private static final int[] DEAR_BATSMEN = {1, 13, 0, 8, 16};
    private static final int[] CHEAP_BOWLERS = {14, 4, 5};
    private static final int[] DEAR_BOWLERS = {2, 16, 7};
    /**
     * Both the valid team and the over-budget team use these fielders. Position 16 in group 2 is
     * Dev Sharma at $3000, as the first test checks.
     */
    private static final int[] FIELDERS = {16, 7, 18};

    /**
     * Set by openSelection, or directly in the budget test, and read by every helper below, so one
     * of those must run first.
     */
    private SelectionActivity mSelection;

    /** The coach with no team yet is sent from My Team to pick one. */
    private void openSelection() {
        MainActivity main = openMain("s-ravi");
        settle();
        mSelection = follow(main, SelectionActivity.class);
        settle();
    }

    /**
     * Each row is made fresh by the adapter, with no view to reuse, instead of being taken from
     * the list on screen. The budget assertions rely on that click reaching the screen's
     * selection, and on a second click on the same position unticking it, as the swap at the end
     * does.
     */
    private void tick(int group, int... positions) {
        ExpandableListView list = (ExpandableListView) mSelection.findViewById(R.id.players_listView);
        for (int position : positions) {
            list.getExpandableListAdapter().getChildView(group, position, false, null, list)
                    .findViewById(R.id.checkBox).performClick();
        }
    }

    private String budget() {
        return ((TextView) mSelection.findViewById(R.id.budget_textView)).getText().toString();
    }

    private boolean submittable() {
        return mSelection.findViewById(R.id.submit_button).isEnabled();
    }

    @Test
    public void validTeamIsSavedAndShownOnMyTeam() {
        openSelection();
        ExpandableListView list = (ExpandableListView) mSelection.findViewById(R.id.players_listView);
        View row = list.getExpandableListAdapter().getChildView(2, 16, false, null, list);
        assertEquals("Dev Sharma", text(row, R.id.name_textView));
        assertEquals("$3000", text(row, R.id.price_textView));
        tick(0, CHEAP_BATSMEN);
        tick(1, CHEAP_BOWLERS);
        tick(2, FIELDERS);
        // 150000 minus 65000 for the cheap team.
        assertEquals("Budget: $85000", budget());
        assertEquals(5, ((ProgressBar) mSelection.findViewById(R.id.batsmen_progressBar)).getProgress());
        mSelection.findViewById(R.id.submit_button).performClick();
        settle();
        // Reopening My Team with the same token shows the cash that was saved, not the selection
        // screen's own count.
        follow(mSelection, MainActivity.class);
        MainActivity main = openMain("s-ravi");
        settle();
        assertEquals("Cash: $85000", text(main.findViewById(R.id.fragment_container), R.id.budget_textView));
    }

    @Test
    public void playerTickedBeforeTheBudgetArrivesStillCountsAgainstIt() {
        MainActivity main = openMain("s-ravi");
        settle();
        choose(main, 2);
        settle();
        // The Players screen has cached the players; the coach's budget is still on its way.
        mSelection = follow(main, SelectionActivity.class);
        ExpandableListView list = (ExpandableListView) mSelection.findViewById(R.id.players_listView);
        assertEquals("$16000", text(list.getExpandableListAdapter().getChildView(0, 0, false, null, list),
                R.id.price_textView));
        tick(0, 0);
        settle();
        // 150000 minus the 16000 player gives 134000, so a tick made before the budget loaded is
        // still subtracted.
        assertEquals("Budget: $134000", budget());
    }

    @Test
    public void submitNeedsFiveThreeThreeWithinBudgetAndOverspendIsRed() {
        openSelection();
        int normal = ((TextView) mSelection.findViewById(R.id.budget_textView)).getCurrentTextColor();
        tick(0, DEAR_BATSMEN);
        tick(1, DEAR_BOWLERS);
        // Only two fielders, so the team is 5, 3 and 2 and submit stays off.
        tick(2, FIELDERS[0], FIELDERS[1]);
        assertFalse(submittable());
        tick(2, FIELDERS[2]);
        assertEquals("Budget: $-12000", budget());
        assertEquals(mSelection.getResources().getColor(R.color.red),
                ((TextView) mSelection.findViewById(R.id.budget_textView)).getCurrentTextColor());
        assertFalse(submittable());
        // This unticks the dear batsman and ticks the cheap one: -12000 + 14000 = 2000.
        tick(0, DEAR_BATSMEN[0], CHEAP_BATSMEN[0]);
        assertEquals("Budget: $2000", budget());
        assertEquals(normal, ((TextView) mSelection.findViewById(R.id.budget_textView)).getCurrentTextColor());
        assertTrue(submittable());
        // A sixth batsman breaks the 5-3-3 shape, so submit turns off again.
        tick(0, CHEAP_BATSMEN[1]);
        assertFalse(submittable());
    }
}
