/*
 * Shows one user's team score for one round. Header names come from the locally held user record,
 * and per-type player scores come from a team/score request. onCreate creates a single TeamGame
 * that the list adapter shares. The fetcher's processResponse fills it, then onSuccess calls
 * updateScores, which swaps the spinner for the total and rebinds the list. updateScores also runs
 * once before the request, so the spinner shows while nothing is loaded.
 */
package net.evlatra;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamScoreFragment extends Fragment {

    public static final String ARG_USER_ID = "user_id";
    public static final String ARG_ROUND = "round";

    private long mUserId;
    private int mRound;
    private TeamGame mTeamGame;
    private TextView mScoreTextView;

    private ProgressBar mLoadingIndicator;
    private TeamScoreListAdapter mAdapter;

    /**
     * Values go into the argument Bundle so they survive the framework recreating the fragment.
     */
    public static TeamScoreFragment newInstance(long userId, int round) {
        TeamScoreFragment fragment = new TeamScoreFragment();

        Bundle arguments = new Bundle();
        arguments.putLong(ARG_USER_ID, userId);
        arguments.putInt(ARG_ROUND, round);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        mUserId = arguments.getLong(ARG_USER_ID);
        mRound = arguments.getInt(ARG_ROUND);

        // Created before onCreateView builds the adapter around it; the fetcher later fills this
        // same object, so the adapter sees new data without being rebuilt.
        mTeamGame = new TeamGame();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_team_score, null);

        // Expects the user for mUserId to be held by UsersHandler already, since its names are
        // read directly.
        User user = UsersHandler.get().get(mUserId);

        TextView teamNameTextView = (TextView) rootView
                .findViewById(R.id.team_name_textView);
        teamNameTextView.setText(user.getTeamName());

        TextView coachTextView = (TextView) rootView
                .findViewById(R.id.coach_textView);
        coachTextView.setText(user.getName());

        getActivity().setTitle(getString(R.string.round, mRound));

        mAdapter = new TeamScoreListAdapter(mTeamGame, getActivity());
        ExpandableListView listView = (ExpandableListView) rootView
                .findViewById(R.id.player_listView);
        listView.setAdapter(mAdapter);

        mScoreTextView = (TextView) rootView.findViewById(R.id.team_score_textView);
        mLoadingIndicator = (ProgressBar) rootView.findViewById(R.id.loading_indicator);

        // Runs before the fetch so the spinner shows while the TeamGame is still unloaded.
        updateScores();
        // Fetch fresh scores
        new TeamScoreFetcher(getActivity()).execute();

        return rootView;
    }

    private void updateScores() {
        // isLoaded chooses between spinner and total score; the list is rebound in both cases.
        if (!mTeamGame.isLoaded()) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        } else {
            mLoadingIndicator.setVisibility(View.GONE);
            mScoreTextView.setText(Integer.toString(mTeamGame.getScore()));
        }

        mAdapter.notifyDataSetChanged();
    }


    private class TeamScoreFetcher extends ApiMethod {

        public TeamScoreFetcher(Context context) {
            super(context);
        }

        @Override
        public void onSuccess() {
            updateScores();
        }

        @Override
        public void onFailure(int status) {
            // On failure only the spinner is hidden, and the score text keeps whatever it already
            // showed.
            mLoadingIndicator.setVisibility(View.GONE);
        }

        @Override
        public void processResponse(JSONObject response) throws JSONException {
            mTeamGame.read(response);
        }

        @Override
        public Map<String, String> getApiParams() {
            Map<String, String> map = new HashMap<>();

            // The team parameter is the user id.
            map.put("team", Long.toString(mUserId));
            map.put("round", Integer.toString(mRound));
            return map;
        }

        @Override
        public String getApiPath() {
            return "team/score";
        }
    }

}
