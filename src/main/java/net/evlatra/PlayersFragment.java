/*
 * Shows a sorted list of the players held by the shared PlayerHandler. It first shows what the
 * handler already holds, then shows the list again after a "players" API call has stored fresh
 * entries. The adapter and the click listener both read mPlayers directly, so replacing the array
 * and calling notifyDataSetChanged is enough to refresh the list. Tapping a row opens
 * PlayerActivity for that player, and the options menu opens TradesActivity.
 */
package net.evlatra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayersFragment extends ListFragment {

    /**
     * Sorted copy of the handler's players at the last load. The adapter and the click listener
     * share it, so a list position means the same player in both.
     */
    private Player[] mPlayers;
    private BaseAdapter mAdapter;

    public PlayersFragment() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_players, menu);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        activity.setTitle(R.string.title_players);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached players are shown straight away, sorted by Player's natural ordering, so the list
        // is not empty while the fetch runs.
        mPlayers = PlayerHandler.getInstance().getAll();
        Arrays.sort(mPlayers);
        mAdapter = new PlayerListAdapter();
        setListAdapter(mAdapter);
        // Runs in the background; its onSuccess replaces mPlayers and refreshes the adapter.
        new PlayersFetcher().execute();

        // Without this call, onCreateOptionsMenu is never invoked for this fragment and the trades
        // item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.trades_menu_item:
                startActivity(new Intent(getActivity(), TradesActivity.class));
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                // The position indexes mPlayers directly because the adapter serves mPlayers in
                // the same order.
                Player player = mPlayers[position];

                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("player_id", player.getId());
                startActivity(intent);
            }
        });
    }

    private class PlayerListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPlayers.length;
        }

        @Override
        public Object getItem(int position) {
            return mPlayers[position];
        }

        @Override
        public long getItemId(int position) {
            // Rows are identified by player id rather than by position.
            return mPlayers[position].getId();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled row is reused as given; a new one is inflated only when none is passed
            // in.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(android.R.layout.simple_list_item_1, null);
            }

            Player player = (Player) getItem(position);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(player.getName());
            return view;
        }
    }

    /**
     * Stores every player from the response in the handler, then rebuilds the list from the whole
     * handler rather than from the response alone.
     */
    private class PlayersFetcher extends ApiMethod {
        public PlayersFetcher() {
            super(getActivity());
        }

        @Override
        public void onSuccess() {
            // Runs after processResponse has stored the players, so the new array holds the cached
            // players plus any added by the response, again in sorted order.
            mPlayers = PlayerHandler.getInstance().getAll();
            Arrays.sort(mPlayers);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void processResponse(JSONObject response) throws JSONException {
            PlayerHandler handler = PlayerHandler.getInstance();
            JSONArray players = response.getJSONArray("players");
            // Each object in the "players" array is parsed and put into the handler one at a time.
            for (int i = 0; i < players.length(); i++) {
                Player p = Player.fromJson(players.getJSONObject(i));
                handler.put(p);
            }
        }

        @Override
        public String getApiPath() {
            return "players";
        }
    }

}
