/*
 * Lets the user pick 5 batsmen, 3 bowlers and 3 fielders within a budget and submit the team.
 * SelectionAdapter reports each check-box change to onPlayerSelected, which updates the set for
 * that role, moves the player's role price out of or back into mBudget, and refreshes the progress
 * bar and budget text; submit is enabled only while validTeam holds. The player list starts from
 * the shared PlayerHandler and is refreshed by a "players" fetch, while the budget comes from
 * CurrentUser, possibly after an asynchronous load. Saving posts the id lists to "team/select"
 * and, on success, returns to MainActivity.
 */
package net.evlatra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectionFragment extends Fragment implements CurrentUser.UserCallbacks, SelectionAdapter.SelectionCallbacks {

    private Button mSubmitButton;

    private TextView mBudgetTextView;
    private ProgressBar mBatsmenProgressBar;
    private ProgressBar mBowlersProgressBar;
    private ProgressBar mFieldersProgressBar;

    /**
     * Players held by the handler when the fragment was created; the array is replaced and sorted
     * after the fetch succeeds.
     */
    private Player[] mPlayers;
    private AllPlayersList mPlayersList;
    private ExpandablePlayerListAdapter mAdapter;

    /**
     * The fragment's own picks per role, which drive the budget, the progress bars and the submit
     * check; the adapter updates them through onPlayerSelected.
     */
    private Set<Player> mSelectedBatsmen;
    private Set<Player> mSelectedBowlers;
    private Set<Player> mSelectedFielders;

    private View mContentView;
    private View mLoadingView;
    private User mUser;
    /**
     * Budget left after the current picks; a negative value means the picks cost more than the
     * user's budget.
     */
    private long mBudget;

    public SelectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPlayers = PlayerHandler.getInstance().getAll();
        mPlayersList = new AllPlayersList(mPlayers);

        mSelectedBatsmen = new HashSet<Player>();
        mSelectedBowlers = new HashSet<Player>();
        mSelectedFielders = new HashSet<Player>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires the host to be an ActionBarActivity; the Up arrow is hidden on this
        // screen.
        activity.setTitle("Select your team");
        ((ActionBarActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select, null);

        mSubmitButton = (Button) rootView.findViewById(R.id.submit_button);

        mBatsmenProgressBar = (ProgressBar) rootView.findViewById(R.id.batsmen_progressBar);
        mBowlersProgressBar = (ProgressBar) rootView.findViewById(R.id.bowlers_progressBar);
        mFieldersProgressBar = (ProgressBar) rootView.findViewById(R.id.fielders_progressBar);
        mBudgetTextView = (TextView) rootView.findViewById(R.id.budget_textView);

        // If the user is not loaded yet, the budget starts at 0 and an update is requested.
        // onUserLoaded then adds the real budget to what was picked meanwhile.
        mUser = CurrentUser.get();
        if (mUser != null) {
            mBudget = mUser.getBudget();
            mBudgetTextView.setText(getString(R.string.budget_select, mBudget));
        } else {
            CurrentUser.update(getActivity(), this);
            mBudget = 0;
        }

        // This fragment is passed as the adapter's callback, so every check-box change arrives at
        // onPlayerSelected.
        mAdapter = new SelectionAdapter(mPlayersList, getActivity(), this);
        ExpandableListView listView = (ExpandableListView) rootView.findViewById(R.id.players_listView);
        listView.setAdapter(mAdapter);

        mContentView = rootView.findViewById(R.id.content);
        mLoadingView = rootView.findViewById(R.id.loading_indicator);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTeam();
            }
        });

        // The list is refreshed from the server each time the view is created.
        new PlayersFetcher().execute();

        return rootView;
    }

    @Override
    public void onUserLoaded() {
        mUser = CurrentUser.get();
        // The budget is added rather than assigned so that picks made before the user loaded still
        // count. Example: picks worth 30 leave -30, and a budget of 100 then gives 70.
        mBudget += mUser.getBudget();
        updateBudget();
    }

    private boolean validTeam() {
        // Requires exactly 5, 3 and 3 picks and no overspend; a remaining budget of exactly 0 is
        // valid.
        return (mBudget >= 0 &&
                mSelectedFielders.size() == 3 &&
                mSelectedBowlers.size() == 3 &&
                mSelectedBatsmen.size() == 5);
    }

    private void updateBudget() {
        mBudgetTextView.setText(getString(R.string.budget_select, mBudget));
        // The budget text turns red only while the picks cost more than the budget.
        if (mBudget < 0) {
            mBudgetTextView.setTextColor(getResources().getColor(R.color.red));
        } else {
            mBudgetTextView.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
        }
    }

    @Override
    public void onPlayerSelected(Type type, long id, boolean selected) {
        ProgressBar progressBar = null;
        Set<Player> selectedList = null;
        switch (type) {
            case BAT:
                progressBar = mBatsmenProgressBar;
                selectedList = mSelectedBatsmen;
                break;
            case BOWL:
                progressBar = mBowlersProgressBar;
                selectedList = mSelectedBowlers;
                break;
            case FIELD:
                progressBar = mFieldersProgressBar;
                selectedList = mSelectedFielders;
                break;
        }

        // The player is looked up by id in the handler, and the price is taken for this role, so
        // one player can cost different amounts in different roles.
        Player player = PlayerHandler.getInstance().get(id);
        if (selected) {
            selectedList.add(player);
            // Example: a budget of 50 and a price of 20 leave 30; unchecking the player adds the
            // 20 back.
            mBudget -= player.getPrice(type);
        } else {
            selectedList.remove(player);
            mBudget += player.getPrice(type);
        }
        // The bar shows the pick count for this role. The colour below compares that count to the
        // bar's max: red above it, green at it, and no tint below it.
        progressBar.setProgress(selectedList.size());

        Drawable drawable = progressBar.getProgressDrawable();
        if (selectedList.size() > progressBar.getMax()) {
            drawable.setColorFilter(getResources().getColor(android.R.color.holo_red_light), PorterDuff.Mode.ADD);
        } else if (selectedList.size() == progressBar.getMax()) {
            drawable.setColorFilter(getResources().getColor(android.R.color.holo_green_light), PorterDuff.Mode.ADD);
        } else {
            drawable.clearColorFilter();
        }

        updateBudget();
        // Submit is re-evaluated after every change, so it turns off again as soon as the team
        // stops meeting the rules.
        mSubmitButton.setEnabled(validTeam());
    }

    private void saveTeam() {
        // Checked again at click time, so only a team that passes validTeam at that moment is
        // sent.
        if (validTeam()) {
            // The content is hidden while saving; only onFailure restores it, because success
            // leaves this screen.
            switchLayout(true);
            new SaveMethod(getActivity()).execute();
        }
    }

    private void switchLayout(boolean loading) {
        if (loading) {
            mContentView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            mContentView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the player ids with commas in HashSet iteration order; players 4 and 9 give "4,9" or
     * "9,4". An empty set gives null.
     */
    private String buildIdList(Set<Player> players) {
        String ids;
        if (players.size() == 0) {
            ids = null;
        } else {
            StringBuilder builder = new StringBuilder();
            for (Player p : players) {
                builder.append(p.getId()).append(',');
            }
            // Removes the trailing comma left by the loop.
            builder.deleteCharAt(builder.length() - 1);
            ids = builder.toString();
        }

        return ids;
    }

    private class SaveMethod extends ApiMethod {
        public SaveMethod(Context context) {
            super(context);
        }

        @Override
        public void onSuccess() {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // SINGLE_TOP reuses MainActivity if it is already on top, and finish() removes this
            // screen from the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            getActivity().finish();
        }

        @Override
        public void onFailure(int status) {
            switchLayout(false);
        }

        /**
         * The response body is not used; only whether the call succeeds matters.
         */
        @Override
        public void processResponse(JSONObject response) throws JSONException {
        }

        @Override
        protected boolean usePost() {
            // Sends the team as a POST request.
            return true;
        }

        @Override
        public Map<String, String> getApiParams() {
            Map<String, String> params = new HashMap<String, String>();
            // saveTeam only starts this call after validTeam passes, so every role has picks and
            // no list is null at that point.
            params.put("batting", buildIdList(mSelectedBatsmen));
            params.put("bowling", buildIdList(mSelectedBowlers));
            params.put("fielding", buildIdList(mSelectedFielders));
            return params;
        }

        @Override
        public String getApiPath() {
            return "team/select";
        }
    }

    private class PlayersFetcher extends ApiMethod {
        public PlayersFetcher() {
            super(getActivity());
        }

        @Override
        public void onSuccess() {
            mPlayers = PlayerHandler.getInstance().getAll();
            Arrays.sort(mPlayers);
            // The new array goes into the AllPlayersList behind the adapter before the adapter is
            // notified.
            mPlayersList.setData(mPlayers);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void processResponse(JSONObject response) throws JSONException {
            PlayerHandler handler = PlayerHandler.getInstance();
            JSONArray players = response.getJSONArray("players");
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
