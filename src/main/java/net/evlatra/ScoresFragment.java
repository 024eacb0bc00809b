/*
 * Shows each player's batting, bowling and fielding scores for one round. newInstance stores the
 * round in the fragment arguments, and it is sent as the "round" parameter of a "scores" API call.
 * The parsed PlayerGame entries replace mPlayers, which the adapter reads directly. A loading
 * indicator stays up until the call finishes; failure is handled like success, so the list appears
 * with whatever mPlayers holds.
 */
package net.evlatra;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoresFragment extends ListFragment {

    private static final String ARG_ROUND = "round";

    /**
     * Round read from the arguments, or 0 if none was set. It is used for both the title and the
     * request parameter.
     */
    private int mRound;

    /**
     * Filled only by processResponse, which clears it first so that a repeated fetch does not add
     * entries twice.
     */
    private ArrayList<PlayerGame> mPlayers;

    private View mListContainer;
    private View mLoadingIndicator;

    private ScoresListAdapter mAdapter;

    public ScoresFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param round Round.
     * @return A new instance of fragment ScoresFragment.
     */
    public static ScoresFragment newInstance(int round) {
        ScoresFragment fragment = new ScoresFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ROUND, round);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set through newInstance; getArguments() returns null for a fragment
        // built with the bare constructor.
        mRound = getArguments().getInt(ARG_ROUND, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scores, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title uses the same "Round n" string as the round lists.
        getActivity().setTitle(getString(R.string.round, mRound));

        mListContainer = view.findViewById(R.id.list_container);
        mLoadingIndicator = view.findViewById(R.id.loading);

        // The list stays hidden and the indicator shown until ScoresFetcher calls back.
        mListContainer.setVisibility(View.GONE);
        mLoadingIndicator.setVisibility(View.VISIBLE);

        // The list is created empty before the adapter is attached, so getCount is 0 until data
        // arrives.
        mPlayers = new ArrayList<PlayerGame>();
        mAdapter = new ScoresListAdapter();
        setListAdapter(mAdapter);

        // Started from onViewCreated, so every new view of this fragment triggers a new fetch.
        new ScoresFetcher(getActivity()).execute();
    }

    private class ScoresFetcher extends ApiMethod {
        public ScoresFetcher(Context context) {
            super(context);
        }

        @Override
        public void onSuccess() {
            // Called after processResponse has filled mPlayers, so the adapter sees the new rows.
            mAdapter.notifyDataSetChanged();
            mLoadingIndicator.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(int code) {
            // On failure the indicator is hidden and the list shown in the same way; after a first
            // load that failed, the list is empty.
            onSuccess();
        }

        @Override
        public Map<String, String> getApiParams() {
            Map<String, String> params = new HashMap<String, String>();
            // The round is sent as a decimal string; round 3 becomes "3".
            params.put("round", Integer.toString(mRound));
            return params;
        }

        @Override
        public void processResponse(JSONObject response) throws JSONException {
            mPlayers.clear();

            JSONArray players = response.getJSONArray("players");
            for (int i = 0; i < players.length(); i++) {
                mPlayers.add(PlayerGame.fromJson(players.getJSONObject(i)));
            }
        }

        @Override
        public String getApiPath() {
            return "scores";
        }
    }

    private class ScoresListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPlayers.size();
        }

        @Override
        public Object getItem(int position) {
            return mPlayers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the underlying player's id.
            return mPlayers.get(position).getPlayer().getId();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.item_round_score, null);
            }

            PlayerGame playerGame = mPlayers.get(position);

            TextView playerNameTextView = (TextView) view.findViewById(R.id.player_name_textView);
            playerNameTextView.setText(playerGame.getPlayer().getName());

            TextView battingScoreTextView = (TextView) view.findViewById(R.id.batting_score_textView);
            // Scores are formatted as "%d points", so 12 is shown as "12 points".
            battingScoreTextView.setText(String.format("%d points", playerGame.getBattingScore()));

            TextView battingSubscoreTextView = (TextView) view.findViewById(R.id.batting_subscore_textView);
            battingSubscoreTextView.setText(playerGame.getBattingSubscore());

            TextView bowlingScoreTextView = (TextView) view.findViewById(R.id.bowling_score_textView);
            bowlingScoreTextView.setText(String.format("%d points", playerGame.getBowlingScore()));

            TextView bowlingSubscoreTextView = (TextView) view.findViewById(R.id.bowling_subscore_textView);
            bowlingSubscoreTextView.setText(playerGame.getBowlingSubscore());

            TextView fieldingScoreTextView = (TextView) view.findViewById(R.id.fielding_score_textView);
            fieldingScoreTextView.setText(String.format("%d points", playerGame.getFieldingScore()));

            TextView fieldingSubscoreTextView = (TextView) view.findViewById(R.id.fielding_subscore_textView);
            // The fielding subscore is always blanked, which also clears any text left on a
            // recycled row.
            fieldingSubscoreTextView.setText("");

            return view;
        }
    }

}
