/*
 * Shows a ladder of users ranked by total score or by head-to-head points, chosen with a spinner.
 * onCreate copies UsersHandler's users into an array, sorts it and attaches the list adapter. Each
 * onResume requests the "ladder" path; each returned user is put into UsersHandler, then onSuccess
 * copies the users again and re-sorts. The spinner listener, the fetcher and the row adapter all
 * share mUsers and mMode. Tapping a row opens TeamActivity with that user's id.
 */
package net.evlatra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LadderFragment extends ListFragment {

	private LadderAdapter mAdapter;
	/**
	 * A snapshot, sorted in place and replaced whole after each fetch; the adapter reads rows from
	 * it by index.
	 */
	private User[] mUsers;
	private Spinner mModeSpinner;
	/**
	 * Set straight from the spinner position, so the order of MODES must match the MODE_ values.
	 */
	private int mMode;
	
	private static final int MODE_TOTAL = 0;
	private static final int MODE_H2H = 1;
	private static final String[] MODES = { "Total Points", "Head to Head" };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mUsers = UsersHandler.get().getUsers().toArray(new User[0]);
		mAdapter = new LadderAdapter();
		mMode = MODE_TOTAL;
		
		// Sorting happens before the adapter is attached, so the first draw is already ranked.
		refreshLadder();
		
		setListAdapter(mAdapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
		View v = inflater.inflate(R.layout.fragment_ladder, null);
		
		mModeSpinner = (Spinner) v.findViewById(R.id.mode_spinner);
		mModeSpinner.setAdapter(new LadderModeAdapter());
		mModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				mMode = position;
				
				refreshLadder();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});

		return v;
	}
	
	private void refreshLadder() {
		
		if (mMode == MODE_TOTAL) {
			Arrays.sort(mUsers, new Comparator<User>() {

				@Override
				public int compare(User lhs, User rhs) {
					// Descending order: lhs 120 and rhs 95 give 95 - 120 = -25, so the 120 user
					// comes first.
					return (int) (rhs.getTotalScore() - lhs.getTotalScore());
				}
				
			});
		} else if (mMode == MODE_H2H) {
			Arrays.sort(mUsers, new Comparator<User>() {

				@Override
				public int compare(User lhs, User rhs) {
					// Higher points rank first; equal points, such as 6 and 6, fall back to the
					// higher total score.
					int diff = rhs.getPoints() - lhs.getPoints();
					
					if (diff == 0)
						diff = (int) (rhs.getTotalScore() - lhs.getTotalScore());
					
					return diff;
				}
				
			});
		}
		
		// Rows are rebuilt from the re-sorted array, including after a mode change.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Fetching on every resume refreshes the ladder when the user returns to this screen.
		new LadderFetcher().execute();
		
		getActivity().setTitle(R.string.title_ladder);
	}
	
	private final class LadderModeAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return MODES.length;
		}

		@Override
		public Object getItem(int position) {

			return MODES[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if (v == null) {
				v = View.inflate(getActivity(), R.layout.item_dropdown, null);
			}
			
			v.setVisibility(View.VISIBLE);
			TextView text = (TextView) v.findViewById(R.id.dropdown_textView);
			text.setText(getItem(position).toString());
			
			return v;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if (v == null) {
				v = View.inflate(getActivity(), android.R.layout.simple_spinner_item, null);
			}
			
			v.setVisibility(View.VISIBLE);
			TextView text = (TextView) v.findViewById(android.R.id.text1);
			text.setText(getItem(position).toString());
			
			return v;
		}
		
	}
	
	private class LadderAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_ladder, null);
			}
			
			User user = mUsers[position];
			
			TextView rank = (TextView) v.findViewById(R.id.ladder_rank);
			TextView teamName = (TextView) v.findViewById(R.id.ladder_team_name);
			TextView coach = (TextView) v.findViewById(R.id.ladder_coach);
			TextView points = (TextView) v.findViewById(R.id.ladder_points);
			
			// Rank comes from list position, so users with equal scores still get different ranks.
			rank.setText((position + 1) + ". ");
			teamName.setText(user.getTeamName());
			coach.setText(user.getName());
			
			// The points column shows whichever value the current mode sorts by.
			if (mMode == MODE_TOTAL) {
				points.setText(user.getTotalScore() + "");
			} else if (mMode == MODE_H2H) {
				points.setText(user.getPoints() + "");
			}
			
			
			return v;
		}

		@Override
		public int getCount() {
			return mUsers.length;
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end yield null instead of an index error.
			if (position < mUsers.length)
				return mUsers[position];
			else
				return null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is the user's id; onListItemClick receives it as id.
			return ((User) getItem(position)).getId();
		}
		
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		Intent intent = new Intent(getActivity(), TeamActivity.class);
		// Sent as a long extra under "user_id".
		intent.putExtra("user_id", id);
		startActivity(intent);
	}
	
	private class LadderFetcher extends ApiMethod {

		public LadderFetcher() {
			// Takes the activity as context when built, which happens in onResume while the
			// fragment is attached.
			super(getActivity());
		}

		@Override
		public void onSuccess() {
			// Reads every user known to UsersHandler, not just those in this response, and
			// re-sorts for the current mode.
			mUsers = UsersHandler.get().getUsers().toArray(new User[0]);
			refreshLadder();
		}

		@Override
		public void processResponse(JSONObject response) throws JSONException {
			UsersHandler handler = UsersHandler.get();
			
			// "users" must be present and an array, or a JSONException ends processing.
			JSONArray users = response.getJSONArray("users");

			for (int i = 0; i < users.length(); i++) {
				JSONObject userJson = users.getJSONObject(i);
				User user = User.fromJson(userJson);
			
				handler.put(user);
			}
		}

		@Override
		public String getApiPath() {

			return "ladder";
		}
		
	}

}
