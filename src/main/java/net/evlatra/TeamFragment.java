/*
 * Shows a team screen for either the signed-in user or another user id. onResume first fills the
 * header from cached user data, then starts TeamFetcher for "team/list" and refreshes competition
 * settings. The fetcher fills the shared Team and caches the user, and its notify on the list
 * adapter triggers a registered observer that reruns updateTeam. Lockout and the current round,
 * both read from default shared preferences, decide whether list options, the round spinner and
 * the trade counts are shown. Choosing a round opens TeamScoreActivity, and tapping a player opens
 * PlayerActivity.
 */
package net.evlatra;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamFragment extends Fragment implements Competition.CompetitionCallback, RoundSpinnerAdapter.RoundCallback {

	public static final String ARG_USER_ID = "user_id";
	/**
	 * A user id of 0 marks the signed-in user: data then comes from CurrentUser and the request
	 * carries no "team" parameter.
	 */
	public static final int IS_CURRENT_USER = 0;
	
	private ExpandableListView mTeamListView;
	private Spinner mRoundSpinner;
	private Team mTeam;
	private TeamListAdapter mListAdapter;
	
	private RoundSpinnerAdapter mSpinnerAdapter;
	
	private View mProgress, mNoCaptainTextView;
	private TextView mTeamNameTextView, mCoachNameTextView,
		mTotalScoreTextView, mThisRoundTextView, mLockoutTextView,
		mBudgetTextView, mRoundTradesTextView, mTotalTradesTextView;
	
	private long mUserId;
	
	public static TeamFragment newInstance(long userId) {
		Bundle extras = new Bundle();
		extras.putLong(ARG_USER_ID, userId);
		
		TeamFragment fragment = new TeamFragment();
	    fragment.setArguments(extras);
	    return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mUserId = args.getLong(ARG_USER_ID, IS_CURRENT_USER);
		} else {
			mUserId = IS_CURRENT_USER;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_team, null);
		
		mTeamNameTextView = (TextView)view.findViewById(R.id.team_name_textView);
		mNoCaptainTextView = view.findViewById(R.id.no_captain_textView);
		
		mProgress = view.findViewById(R.id.progress_bar);
		mCoachNameTextView = (TextView)view.findViewById(R.id.coach_name_textView);
		mTotalScoreTextView = (TextView)view.findViewById(R.id.total_score_textView);
		mThisRoundTextView = (TextView)view.findViewById(R.id.this_round_textView);
		mLockoutTextView = (TextView)view.findViewById(R.id.lockout_textView);
		mBudgetTextView = (TextView)view.findViewById(R.id.budget_textView);
		mRoundTradesTextView = (TextView)view.findViewById(R.id.round_trades_textView);
		mTotalTradesTextView = (TextView)view.findViewById(R.id.total_trades_textView);
		
		mTeamListView = (ExpandableListView)view.findViewById(R.id.team_listView);
		
		mRoundSpinner = (Spinner)view.findViewById(R.id.round_spinner);
		
		mSpinnerAdapter = new RoundSpinnerAdapter(getActivity(), this);
		mRoundSpinner.setAdapter(mSpinnerAdapter);
		
		mTeam = new Team();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean lockout = pref.getBoolean("lockout", false);
		// Editing options are enabled only for the user's own team while lockout is off.
		mListAdapter = new TeamListAdapter(mTeam, getActivity(), !lockout && mUserId == IS_CURRENT_USER);
		
		// Every notifyDataSetChanged on the list adapter also refreshes the header fields through
		// updateTeam.
		mListAdapter.registerDataSetObserver(new DataSetObserver() {
			
			@Override
			public void onChanged() {
				super.onChanged();
				updateTeam();
			}
		});
		mTeamListView.setAdapter(mListAdapter);
		
		mTeamListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The child row id reported by the adapter is passed on as "player_id".
				Intent intent = new Intent(getActivity(), PlayerActivity.class);
				intent.putExtra("player_id", id);
				startActivity(intent);
				return true;
			}
		});
		
		return view;
	}
	
	/**
	 * Cached data is shown before the network requests return, so the screen is not blank while
	 * loading.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateTeam();
		updateCompetition();
		mListAdapter.notifyDataSetChanged();
		
		TeamFetcher fetcher = new TeamFetcher();
		fetcher.execute();
		
		Competition.refresh(getActivity(), this);
	}
	
	public void updateTeam() {
		
		User user;
		if (mUserId == IS_CURRENT_USER) {
			user = CurrentUser.get();
			getActivity().setTitle(R.string.title_my_team);
		} else {
			// Another user comes from the UsersHandler cache; until TeamFetcher stores them this
			// is null and only the progress bar is shown.
			user = UsersHandler.get().get(mUserId);
			getActivity().setTitle("Team");
		}
		
		if (user == null) {
			mProgress.setVisibility(View.VISIBLE);
		} else {
			mProgress.setVisibility(View.GONE);
			mTeamNameTextView.setText(user.getTeamName());
			mCoachNameTextView.setText(user.getName());
			mTotalScoreTextView.setText("Total: " + user.getTotalScore());
			mThisRoundTextView.setText("Last Round: " + user.getRoundScore());
			mBudgetTextView.setText("Cash: $" + user.getBudget());
	
			// The trade counts are hidden in round 1, or when no round is stored, since the
			// default here is 1; for example, round 3 shows both.
			int currentRound = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("current_round", 1);
			
			if (currentRound == 1) {
				mRoundTradesTextView.setVisibility(View.INVISIBLE);
				mTotalTradesTextView.setVisibility(View.INVISIBLE);
			} else {
				mRoundTradesTextView.setVisibility(View.VISIBLE);
				mTotalTradesTextView.setVisibility(View.VISIBLE);
				mRoundTradesTextView.setText(getString(R.string.trades_this_round, user.getRoundTrades()));
				mTotalTradesTextView.setText(getString(R.string.trades_total, user.getTotalTrades()));
			}
			
			// The no-captain warning needs the own team, at least one batsman loaded and a captain
			// id of -1; getCaptain never returns null, so only the id is checked.
			if (mUserId == IS_CURRENT_USER && mTeam.getCount(Type.BAT) > 0 && mTeam.getCaptain().getId() == -1) {
				mNoCaptainTextView.setVisibility(View.VISIBLE);
			} else {
				mNoCaptainTextView.setVisibility(View.GONE);
			}
		}
	}
	
	public void updateCompetition() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean lockout = pref.getBoolean("lockout", false);
		boolean options = false;
		if (!lockout && mUserId == IS_CURRENT_USER) {
			options = true;
		}
		mLockoutTextView.setText(lockout ? R.string.lockout_on : R.string.lockout_off);
		
		// The spinner appears only from round 2 on; with no stored round the default 0 also hides
		// it.
		int round = pref.getInt("current_round", 0);
		if (round <= 1) {
			mRoundSpinner.setVisibility(View.GONE);
		} else {
			mRoundSpinner.setVisibility(View.VISIBLE);
		}
		
		mSpinnerAdapter.notifyDataSetChanged();
		
		mListAdapter.setShowOptions(options);
		mListAdapter.notifyDataSetChanged();
	}
	
	private class TeamFetcher extends ApiMethod {
		
		/**
		 * Response code on which onFailure opens SelectionActivity.
		 */
		private final static int TEAM_NOT_SELECTED = 1023;
		
		public TeamFetcher() {
			super(TeamFragment.this.getActivity());
		}

		@Override
		public String getApiPath() {
			return "team/list";
		}
		
		@Override
		public Map<String, String> getApiParams() {
			// Null params for the own team, so only another user's request carries "team".
			Map<String, String> params = null;
			if (mUserId != IS_CURRENT_USER) {
				params = new HashMap<String, String>();
				params.put("team", Long.toString(mUserId));
			}
			return params;
		}
		
		@Override
		public void processResponse(JSONObject response) throws JSONException {
			// The user is cached for updateTeam, and for the own team also stored as CurrentUser.
			if (response.has("user")) {
				User user = User.fromJson(response.getJSONObject("user"));
				UsersHandler.get().put(user);
				
				if (mUserId == IS_CURRENT_USER) {
					CurrentUser.set(user);
				}
			}
			mTeam.readBatsmen(response.optJSONArray("batsmen"));
			mTeam.readBowlers(response.optJSONArray("bowlers"));
			mTeam.readFielders(response.optJSONArray("fielders"));
			if (response.has("captain")) {
				mTeam.setCaptain(Captain.fromJson(response.getJSONObject("captain")));
			}
		}
		
		@Override
		public void onSuccess() {
			// The adapter's observer runs updateTeam here, so the header shows the newly fetched
			// user.
			mListAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(int responseCode) {
			if (responseCode == TEAM_NOT_SELECTED) {
				Intent intent = new Intent(getActivity(), SelectionActivity.class);
				// FLAG_ACTIVITY_NO_HISTORY keeps the selection screen out of the back stack once
				// the user leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		}
	}

	@Override
	public void viewRound(int round) {
		Intent intent = new Intent(getActivity(), TeamScoreActivity.class);
		intent.putExtra("round", round);
		// The sentinel 0 is replaced by the signed-in user's real id, since TeamScoreActivity
		// receives an actual id.
		intent.putExtra("user_id", mUserId == IS_CURRENT_USER ? CurrentUser.get().getId() : mUserId);
		mRoundSpinner.clearFocus();
		startActivity(intent);
	}

	@Override
	public void onCompetitionLoaded() {
		updateCompetition();
	}
	
}
