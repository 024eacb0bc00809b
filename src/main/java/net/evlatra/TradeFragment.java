/*
 * Lets the user swap one player for another of the same type. onCreate looks up the dropped player
 * and parses the type. onCreateView shows the budget and trade counts and starts an
 * AvailableFetcher that fills mAvailablePlayers, the list TradeAdapter reads. Tapping an
 * affordable player opens a contextual action bar and stores its id. The trade item then sends a
 * TradeMethod POST with dropped, picked and type, and the activity finishes whether it succeeds or
 * fails.
 */
package net.evlatra;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeFragment extends ListFragment implements ActionMode.Callback {

    public static final String ARG_PLAYER_ID = "player_id";
    public static final String ARG_TYPE = "type";

    /**
     * The player being traded out, fetched from PlayerHandler by mPlayerId; its name and price are
     * read in onCreateView directly.
     */
    private Player mPlayer;
    private long mPlayerId;
    private Type mType;
    private ArrayList<Player> mAvailablePlayers;
    private BaseAdapter mAdapter;
    private ActionMode mActionMode;
    /**
     * Id of the chosen incoming player, or -1 when none is chosen; onActionItemClicked rejects
     * negative values.
     */
    private long mSelectedPlayerId;

    public static TradeFragment newInstance(long playerId, String type) {
        TradeFragment fragment = new TradeFragment();
        Bundle arguments = new Bundle();

        arguments.putLong(ARG_PLAYER_ID, playerId);
        arguments.putString(ARG_TYPE, type);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPlayerId = getArguments().getLong(ARG_PLAYER_ID);
        mPlayer = PlayerHandler.getInstance().get(mPlayerId);

        // The type text from the arguments is turned back into a Type; every request and price
        // lookup here uses it.
        mType = Team.getType(getArguments().getString(ARG_TYPE));

        mAvailablePlayers = new ArrayList<>();
        mAdapter = new TradeAdapter();

        mSelectedPlayerId = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trade, null);

        setListAdapter(mAdapter);

        User user = CurrentUser.get();

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        getActivity().setTitle(getString(R.string.trade_header));

        TextView header = (TextView) rootView.findViewById(R.id.trade_header_textView);
        header.setText(getString(R.string.trade_player_header, mPlayer.getName()));

        TextView budgetTextView = (TextView) rootView.findViewById(R.id.budget_textView);
        // The dropped player's price counts as freed money: a budget of 200 and a player priced 50
        // show $250.
        long budget = user.getBudget() + mPlayer.getPrice(mType);
        budgetTextView.setText(String.format("$%d", budget));

        // The round defaults to 1 when none is stored, and round 1 hides both trade counters.
        int round = prefs.getInt("current_round", 1);

        TextView currentRoundTrades = (TextView) rootView.findViewById(R.id.round_trades_textView);
        TextView totalTrades = (TextView) rootView.findViewById(R.id.total_trades_textView);
        if (round == 1){
            currentRoundTrades.setVisibility(View.INVISIBLE);
            totalTrades.setVisibility(View.INVISIBLE);
        } else {
            currentRoundTrades.setText(getString(R.string.trades_this_round, user.getRoundTrades()));
            totalTrades.setText(getString(R.string.trades_total, user.getTotalTrades()));
        }

        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        // Single choice mode keeps the tapped row checked while the action mode is open.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The list starts empty and fills when this request returns.
        new AvailableFetcher().execute();

        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Player selected = (Player) mAdapter.getItem(position);
        // Uses the same rule as the header: a pick is allowed when its price is at most budget
        // plus the dropped player's price, so with 250 available a 250 pick passes and a 251 pick
        // is refused.
        if (selected.getPrice(mType) > CurrentUser.get().getBudget() + mPlayer.getPrice(mType)) {
            Toast.makeText(getActivity(), "You don't have enough money",
                    Toast.LENGTH_SHORT).show();
            // Unchecks the row that single choice mode just checked, then redraws the list.
            l.clearChoices();
            mAdapter.notifyDataSetChanged();
        } else {
            // The action mode starts only once; later taps only change the selection and the
            // title.
            if (mActionMode == null) {
                // Start the CAB with this fragment as the ActionMode.Callback
                ActionBarActivity activity = ((ActionBarActivity) getActivity());
                mActionMode = activity.startSupportActionMode(this);

                // Runs right after the mode starts so its close button can be found in the
                // activity's views.
                customizeActionBar();
            }
            l.setSelection(position);
            mSelectedPlayerId = selected.getId();
            mActionMode.setTitle("Pick " + selected.getName());
        }
    }

    /**
     * Relabels the action mode's close button with the cancel string by looking up the platform id
     * action_mode_close_button and setting the text of its second child; it changes nothing if the
     * button is absent or has fewer than two children.
     */
    private void customizeActionBar() {
        int closeButtonId = Resources.getSystem().getIdentifier("action_mode_close_button",
                "id", "android");

        View button = getActivity().findViewById(closeButtonId);
        if (button != null) {
            LinearLayout buttonLayout = (LinearLayout) button;
            if (buttonLayout.getChildCount() > 1 && buttonLayout.getChildAt(1) != null) {
                TextView buttonText = (TextView) buttonLayout.getChildAt(1);
                buttonText.setText(getString(R.string.cancel_action));
            }
        }
    }

    // Called when the action mode is created; startActionMode() was called
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate a menu resource providing context menu items
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.trade_context, menu);
        return true;
    }

    // Called each time the action mode is shown. Always called after
    // onCreateActionMode, but
    // may be called multiple times if the mode is invalidated.
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false; // Return false if nothing is done
    }

    // Called when the user selects a contextual menu item
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.menu_item_trade:
                // Stops a menu tap with no chosen player; the action mode stays open.
                if (mSelectedPlayerId < 0) {
                    Toast.makeText(getActivity(), "Invalid selection",
                            Toast.LENGTH_SHORT).show();
                    handled = true;
                } else {
                    makeTrade(mSelectedPlayerId);
                    handled = true;
                }
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    private void makeTrade(long pickId) {
        // The list is emptied before the request, so no other player can be picked while the trade
        // is sent.
        mAvailablePlayers.clear();
        mAdapter.notifyDataSetChanged();
        new TradeMethod(pickId).execute();
    }

    // Called when the user exits the action mode
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing mActionMode lets the next affordable tap start a new mode; the checked row and
        // the selected id are reset to match.
        mActionMode = null;
        getListView().clearChoices();
        mAdapter.notifyDataSetChanged();
        mSelectedPlayerId = -1;
    }

    /**
     * Loads the players available for mType into mAvailablePlayers.
     */
    private class AvailableFetcher extends ApiMethod {

        public AvailableFetcher() {
            super(getActivity());
        }

        @Override
        public void onSuccess() {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void processResponse(JSONObject response) throws JSONException {
            // Cleared before refilling so a repeated response replaces rather than duplicates
            // entries.
            mAvailablePlayers.clear();
            PlayerHandler ph = PlayerHandler.getInstance();
            JSONArray players = response.getJSONArray("players");
            for (int i = 0; i < players.length(); i++) {
                Player p = Player.fromJson(players.getJSONObject(i));
                mAvailablePlayers.add(p);
                // Each parsed player is also stored in PlayerHandler.
                ph.put(p);
            }
        }

        @Override
        public String getApiPath() {
            return "team/available" ;
        }

        @Override
        public Map<String, String> getApiParams() {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", Team.getType(mType));
            return map;
        }

    }

    /**
     * Adapter over mAvailablePlayers; item ids are player ids, and each row shows the price for
     * the fragment's type.
     */
    private class TradeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAvailablePlayers.size();
        }

        @Override
        public Object getItem(int position) {
            return mAvailablePlayers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mAvailablePlayers.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses a recycled row when given; otherwise inflates one unattached.
                convertView = getLayoutInflater(null).inflate(R.layout.trade_list_item, null);
            }

            TextView playerName = (TextView) convertView.findViewById(R.id.player_name_textView);
            Player player = mAvailablePlayers.get(position);
            playerName.setText(player.getName());

            TextView price = (TextView) convertView.findViewById(R.id.price_textView);
            price.setText(String.format("$%d", player.getPrice(mType)));

            return convertView;
        }

    }


    /**
     * Sends the trade as a POST; the response body is ignored, and the activity finishes on
     * success and on failure alike.
     */
    private class TradeMethod extends ApiMethod {

        long mPickedId;

        @Override
        public void onSuccess() {
            getActivity().finish();
        }

        @Override
        public void onFailure(int status) {
            getActivity().finish();
        }

        public TradeMethod(long pickId) {
            super(getActivity());
            this.mPickedId = pickId;
        }

        @Override
        public Map<String, String> getApiParams() {
            Map<String, String> map = new HashMap<>();

            // dropped is the player this screen opened for; picked is the player chosen in the
            // list.
            map.put("dropped", Long.toString(mPlayerId));
            map.put("picked", Long.toString(mPickedId));
            map.put("type", Team.getType(mType));

            return map;
        }

        @Override
        protected boolean usePost() {
            return true;
        }

        @Override
        public void processResponse(JSONObject response) throws JSONException {
        }

        @Override
        public String getApiPath() {
            return "team/trade";
        }

    }

}
