package net.evlatra;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.evlatra.data.Matchup;
import net.evlatra.data.MatchupsCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the matchups of one round, chosen from a spinner. The cached list shows at once, then a
 * server fetch replaces it.
 */
public class MatchupsFragment extends ListFragment {
    private static final String TAG = MatchupsFragment.class.getCanonicalName();

    private MatchupsAdapter mAdapter;
    /**
     * The adapter reads this field on every call, so it is replaced wholesale and then followed by
     * notifyDataSetChanged rather than edited in place.
     */
    private List<Matchup> mMatchups;
    private Spinner mRoundSpinner;
    /**
     * Round on screen, one-based; -1 when the spinner has nothing selected.
     */
    private int mRound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be non-null before the adapter is attached, since getCount reads its size.
        mMatchups = new ArrayList<Matchup>();
        mAdapter = new MatchupsAdapter(getActivity());
        setListAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(R.string.title_matchups);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_matchups, null);

        // The spinner to select which round to view
        mRoundSpinner = (Spinner)view.findViewById(R.id.round_spinner);
        mRoundSpinner.setAdapter(new RoundSpinnerAdapter());
        mRoundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // Spinner positions start at 0 and rounds at 1, so position 0 shows round 1.
                viewRound(position + 1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // -1 makes the fetcher ask for plain "matchups" with no round number.
                viewRound(-1);
            }
        });

        // Select the last (current) round
        mRoundSpinner.setSelection(mRoundSpinner.getCount() - 1);

        return view;
    }

    /**
     * Change the displayed round to the specified round
     */
    public void viewRound(int round) {
        // Each call shows the cached list for the round and then starts a new fetch for it.
        mRound = round;

        // Get the matchups for this round from cache
        mMatchups = MatchupsCache.get().getMatchupsForRound(round);
        mAdapter.notifyDataSetChanged();

        // Now fetch them fresh in the background
        new MatchupsFetcher(getActivity(), round).execute();
    }

    /**
     * Backed by the fragment's mMatchups, not its own copy, so reassigning that field and
     * notifying is enough to redraw.
     */
    private final class MatchupsAdapter extends BaseAdapter {
        private Context mContext;

        public MatchupsAdapter(Context context) {
            super();
            mContext = context;
        }

        @Override
        public int getCount() {
            return mMatchups.size();
        }

        @Override
        public Matchup getItem(int position) {
            return mMatchups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflate a new view if none is recycled
            if (convertView == null)
                convertView = View.inflate(mContext, R.layout.item_matchup, null);
            // Get the relevant TextViews
            TextView homeTeamTextView = (TextView)convertView.findViewById(R.id.home_teamTextView);
            TextView awayTeamTextView = (TextView)convertView.findViewById(R.id.away_teamTextView);
            TextView vsTextView = (TextView)convertView.findViewById(R.id.vsTextView);
            TextView homeScoreTextView = (TextView)convertView.findViewById(R.id.home_scoreTextView);
            TextView awayScoreTextView = (TextView)convertView.findViewById(R.id.away_scoreTextView);

            // Fill them in with the appropriate team names
            Matchup matchup = getItem(position);
            homeTeamTextView.setText(matchup.getHomeTeam());
            // Check that the home team scored and if so update the score
            if (matchup.getHomeScore() != 0) {
                homeScoreTextView.setText(String.format("(%d)", matchup.getHomeScore()));
                homeScoreTextView.setVisibility(View.VISIBLE);
            } else {
                homeScoreTextView.setVisibility(View.GONE);
            }

            // A null away team means the home team has a bye this round.
            if (matchup.getAwayTeam() != null) {
                awayTeamTextView.setText(matchup.getAwayTeam());
                vsTextView.setVisibility(View.VISIBLE);
                // Update score
                if (matchup.getAwayScore() != 0) {
                    awayScoreTextView.setText(String.format("(%d)", matchup.getAwayScore()));
                    awayScoreTextView.setVisibility(View.VISIBLE);
                } else {
                    awayScoreTextView.setVisibility(View.GONE);
                }
            } else {
                // No opponent: hide the "vs" (invisible rather than gone) and show a bye
                vsTextView.setVisibility(View.INVISIBLE);
                awayScoreTextView.setVisibility(View.GONE);
                awayTeamTextView.setText(R.string.bye);
            }

            return convertView;
        }
    }

    /**
     * Fetches the matchups for one round; processResponse stores them and onSuccess redraws the
     * list.
     */
    private final class MatchupsFetcher extends ApiMethod {
        /**
         * Kept separately from the fragment's mRound so the response is filed under the round it
         * was requested for.
         */
        private int mRound;

        public MatchupsFetcher(Context context, int round) {
            super(context);

            mRound = round;
        }

        @Override
        public void onSuccess() {
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Update the list of matchups with the ones received online
         */
        @Override
        public void processResponse(JSONObject response) throws JSONException {
            // Parse the matchups
            JSONArray matchupsJson = response.getJSONArray("matchups");
            List<Matchup> matchups = new ArrayList<Matchup>(matchupsJson.length());
            for (int i = 0; i < matchupsJson.length(); i++)
                matchups.add(Matchup.fromJson(matchupsJson.getJSONObject(i)));

            // Update the cache with these matchups
            MatchupsCache.get().setMatchupsForRound(mRound, matchups);
            
            // Swapped in here only while its round is still the one chosen, but the list only
            // redraws when onSuccess notifies the adapter.
            if (mRound == MatchupsFragment.this.mRound) {
                mMatchups = matchups;
            }
        }

        @Override
        public String getApiPath() {
            // Round 3 gives "matchups/3"; -1 gives "matchups".
            return mRound < 0 ? "matchups" : String.format("matchups/%d", mRound);
        }
    }

    /**
     * One entry per round, from round 1 up to the stored "current_round".
     */
    private final class RoundSpinnerAdapter extends BaseAdapter {
        /**
         * Returns 0 while the preference is unset, which leaves the spinner empty.
         */
        @Override
        public int getCount() {
            // We can only view matches up to and including the current round
            return PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getInt("current_round", 0);
        }

        @Override
        public Object getItem(int position) {
            // Position 0 is labelled as round 1, matching viewRound(position + 1).
            return getActivity().getString(R.string.round, position + 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = View.inflate(getActivity(), R.layout.item_dropdown, null);
            convertView.setVisibility(View.VISIBLE);

            // Get the TextView from the dropdown
            TextView dropdownTextView = (TextView)convertView.findViewById(R.id.dropdown_textView);

            // Set its text to the name of the round
            dropdownTextView.setText(getItem(position).toString());

            return convertView;
        }

        /**
         * Sets the 'closed' spinner to show the name of the selected round.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = View.inflate(getActivity(), android.R.layout.simple_spinner_item, null);
            convertView.setVisibility(View.VISIBLE);
            TextView spinnerTextView = (TextView)convertView.findViewById(android.R.id.text1);
            spinnerTextView.setText(getItem(position).toString());

            return convertView;
        }
    }
}
