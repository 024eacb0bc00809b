/*
 * Lists one "Round n" entry for every round up to the current one, using the "current_round" and
 * "num_rounds" values in default shared preferences, and opens ScoresActivity for the tapped
 * round.
 */
package net.evlatra;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class RoundListFragment extends ListFragment {

    public RoundListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        activity.setTitle(R.string.title_scores);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ArrayList<String> rounds = new ArrayList<String>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int currentRound = prefs.getInt("current_round", 0);
        int numRounds = prefs.getInt("num_rounds", 0);
        // An out-of-range current round is treated as past the last round, so every round is
        // listed. Example: current_round 7 with num_rounds 5 becomes 6.
        if (currentRound < 0 || currentRound > numRounds)
            currentRound = numRounds + 1;

        // Lists rounds 1 through the smaller of currentRound and numRounds. For example, current 3
        // of 5 gives rounds 1 to 3, while unset values (both 0) give an empty list.
        for (int round = 1; round <= currentRound && round <= numRounds; round++) {
            rounds.add(getString(R.string.round, round));
        }

        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rounds));

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions start at 0 and the list starts at round 1, so position 2 opens round 3.
        int round = position + 1;
        Intent intent = new Intent(getActivity(), ScoresActivity.class);
        intent.putExtra(ScoresActivity.EXTRA_ROUND, round);
        startActivity(intent);
    }
}
