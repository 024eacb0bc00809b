/*
 * Shows one player's prices, price changes, averages and per-round games. onCreateView first fills
 * the title and prices from the summary Player held by PlayerHandler, then starts PlayerFetcher.
 * The fetcher's processResponse swaps mPlayer for a DetailedPlayer whose games are sorted by
 * round, and its onSuccess redraws the prices and fills the detail fields. GamesListAdapter
 * reports no rows until mPlayer is a DetailedPlayer, so the list asks for no games before the
 * details arrive.
 */
package net.evlatra;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerFragment extends ListFragment {
    public static final String ARG_PLAYER_ID = "player_id";

    private Player mPlayer;
    private long mPlayerId;

    // Player details section
    private TextView mBattingPriceTextView;
    private TextView mBowlingPriceTextView;
    private TextView mFieldingPriceTextView;
    private TextView mBattingOverallPriceChangeTextView;
    private TextView mBattingRoundPriceChangeTextView;
    private TextView mBowlingOverallPriceChangeTextView;
    private TextView mBowlingRoundPriceChangeTextView;
    private TextView mFieldingOverallPriceChangeTextView;
    private TextView mFieldingRoundPriceChangeTextView;
    private TextView mBattingAverageTextView;
    private TextView mBowlingAverageTextView;
    private TextView mFieldingAverageTextView;
    private TextView mEmptyTextView;
    private GamesListAdapter mAdapter;

    /**
     * The id goes into the arguments bundle rather than a field, so the framework can restore it
     * when it recreates the fragment.
     */
    public static PlayerFragment newInstance(long playerId) {
        Bundle args = new Bundle();
        args.putLong(ARG_PLAYER_ID, playerId);
        PlayerFragment fragment = new PlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the id stored by newInstance; it is the key for both the cache lookup and the API
        // path.
        mPlayerId = getArguments().getLong(ARG_PLAYER_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_player, null);

        // Find the views
        mBattingPriceTextView = (TextView)layout.findViewById(R.id.batting_price_textView);
        mBowlingPriceTextView = (TextView)layout.findViewById(R.id.bowling_price_textView);
        mFieldingPriceTextView = (TextView)layout.findViewById(R.id.fielding_price_textView);
        mBattingOverallPriceChangeTextView = (TextView)layout.findViewById(R.id.batting_overall_price_change_textView);
        mBattingRoundPriceChangeTextView = (TextView)layout.findViewById(R.id.batting_round_price_change_textView);
        mBowlingOverallPriceChangeTextView = (TextView)layout.findViewById(R.id.bowling_overall_price_change_textView);
        mBowlingRoundPriceChangeTextView = (TextView)layout.findViewById(R.id.bowling_round_price_change_textView);
        mFieldingOverallPriceChangeTextView = (TextView)layout.findViewById(R.id.fielding_overall_price_change_textView);
        mFieldingRoundPriceChangeTextView = (TextView)layout.findViewById(R.id.fielding_round_price_change_textView);
        mBattingAverageTextView = (TextView)layout.findViewById(R.id.batting_average_textView);
        mBowlingAverageTextView = (TextView)layout.findViewById(R.id.bowling_average_textView);
        mFieldingAverageTextView = (TextView)layout.findViewById(R.id.fielding_average_textView);
        mEmptyTextView = (TextView)layout.findViewById(android.R.id.empty);

        // Only the summary Player from the cache is used here; the price-change, average and game
        // views are not set until the fetch completes.
        mPlayer = PlayerHandler.getInstance().get(mPlayerId);

        // The adapter is attached before the fetch starts, so updateDetails can refresh it with
        // notifyDataSetChanged.
        mAdapter = new GamesListAdapter();
        setListAdapter(mAdapter);

        // Must run after the views are found above, since it writes into them.
        updateView();

        // Retrieve the full data asynchronously
        new PlayerFetcher().execute();

        return layout;
    }

    /**
     * Update the static parts of the view (title and prices)
     */
    private void updateView() {
        // Also called from onSuccess, so the title and prices are refreshed from the fetched data
        // as well as from the cached summary.
        getActivity().setTitle(mPlayer.getName());

        // Update the price details with the reduced data
        mBattingPriceTextView.setText(String.format("$%,d", mPlayer.getBattingPrice()));
        // The "$%,d" pattern adds grouping separators, e.g. a price of 1250000 shows as $1,250,000
        // in an English locale.
        mBowlingPriceTextView.setText(String.format("$%,d", mPlayer.getBowlingPrice()));
        mFieldingPriceTextView.setText(String.format("$%,d", mPlayer.getFieldingPrice()));
    }

    /**
     * The cast requires processResponse to have stored a DetailedPlayer first, which is the order
     * onSuccess follows.
     */
    private void updateDetails() {
        // Upgrade the player
        DetailedPlayer player = (DetailedPlayer)mPlayer;

        // Update the view with the full data
        mBattingOverallPriceChangeTextView.setText(String.format("%+,d overall", player.getOverallBattingPriceChange()));
        // "%+,d" always prints a sign, e.g. 2500 shows as "+2,500 last round" and -300 as "-300
        // last round".
        mBattingRoundPriceChangeTextView.setText(String.format("%+,d last round", player.getRoundBattingPriceChange()));
        mBowlingOverallPriceChangeTextView.setText(String.format("%+,d overall", player.getOverallBowlingPriceChange()));
        mBowlingRoundPriceChangeTextView.setText(String.format("%+,d last round", player.getRoundBowlingPriceChange()));
        mFieldingOverallPriceChangeTextView.setText(String.format("%+,d overall", player.getOverallFieldingPriceChange()));
        mFieldingRoundPriceChangeTextView.setText(String.format("%+,d last round", player.getRoundFieldingPriceChange()));
        // Averages show one decimal place, e.g. 23.46 becomes 23.5.
        mBattingAverageTextView.setText(String.format("%.1f", player.getAverageBattingScore()));
        mBowlingAverageTextView.setText(String.format("%.1f", player.getAverageBowlingScore()));
        mFieldingAverageTextView.setText(String.format("%.1f", player.getAverageFieldingScore()));

        // The message is set only after the details confirm that the player has no games.
        if (player.getGames().size() == 0)
            mEmptyTextView.setText("No results found");

        // Refreshes the games list, whose count now comes from the fetched games instead of 0.
        mAdapter.notifyDataSetChanged();
    }

    private class PlayerFetcher extends ApiMethod {
        public PlayerFetcher() {
            // Takes the fragment's current activity, so it has to be created while the fragment is
            // attached.
            super(getActivity());
        }

        @Override
        public void onSuccess() {
            // Both run here because processResponse has replaced mPlayer; updateView refreshes the
            // summary fields and updateDetails the rest.
            updateView();
            updateDetails();
        }

        @Override
        public void processResponse(JSONObject json) throws JSONException {
            // Replace the cached Player with a DetailedPlayer
            DetailedPlayer player = DetailedPlayer.fromJson(json);

            // Sort the games by round
            Collections.sort(player.getGames(), new Comparator<PlayerGame>() {
                // Subtracting rounds gives a negative result when the first is earlier, e.g.
                // rounds 3 and 5 give -2, so round 3 sorts above round 5.
                @Override
                public int compare(PlayerGame one, PlayerGame other) {
                    // Smaller rounds to the top
                    return one.getRound() - other.getRound();
                }
            });

            // Assigned after the sort, so once mPlayer is a DetailedPlayer its games are already
            // in round order.
            mPlayer = player;
        }

        @Override
        public String getApiPath() {
            // e.g. player id 42 gives the path player/42.
            return String.format("player/%d", mPlayerId);
        }
    }

    private class GamesListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero rows until the details arrive, since a summary Player carries no games.
            return mPlayer instanceof DetailedPlayer ? ((DetailedPlayer)mPlayer).getGames().size() : 0;
        }

        @Override
        public PlayerGame getItem(int i) {
            // The cast holds because the list requests only positions below getCount, which is 0
            // unless mPlayer is a DetailedPlayer.
            return ((DetailedPlayer)mPlayer).getGames().get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids come from the game's id, not from its position.
            return getItem(i).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Rows are recycled, so every field below is set on each call to replace the values
            // from the previous row.
            if (convertView == null)
                convertView = View.inflate(getActivity(), R.layout.item_round_score, null);

            // Get the relevant game and update the view
            PlayerGame game = getItem(position);

            TextView titleTextView = (TextView)convertView.findViewById(R.id.player_name_textView);
            // The row title is the round label from R.string.round, filled with this game's round
            // number.
            titleTextView.setText(getString(R.string.round, game.getRound()));

            TextView battingScoreTextView = (TextView)convertView.findViewById(R.id.batting_score_textView);
            battingScoreTextView.setText(String.format("%d points", game.getBattingScore()));

            TextView battingSubscoreTextView = (TextView)convertView.findViewById(R.id.batting_subscore_textView);
            // Takes PlayerGame's subscore text, e.g. "45 runs".
            battingSubscoreTextView.setText(game.getBattingSubscore());

            TextView bowlingScoreTextView = (TextView)convertView.findViewById(R.id.bowling_score_textView);
            bowlingScoreTextView.setText(String.format("%d points", game.getBowlingScore()));

            TextView bowlingSubscoreTextView = (TextView)convertView.findViewById(R.id.bowling_subscore_textView);
            bowlingSubscoreTextView.setText(game.getBowlingSubscore());

            TextView fieldingScoreTextView = (TextView)convertView.findViewById(R.id.fielding_score_textView);
            fieldingScoreTextView.setText(String.format("%d points", game.getFieldingScore()));

            TextView fieldingSubscoreTextView = (TextView)convertView.findViewById(R.id.fielding_subscore_textView);
            // Fielding has no subscore, so the text is cleared instead of keeping whatever a
            // recycled row held.
            fieldingSubscoreTextView.setText("");

            return convertView;
        }
    }
}
