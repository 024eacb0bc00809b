/*
 * Shows a sign-up form whose competition spinner is filled from the "competition/list" request,
 * sorted by name. The five text fields and the spinner selection decide, through isValid, whether
 * the submit button is enabled. Submitting hides the form behind a loading view and posts "signup"
 * with the field values, the selected competition's id and the session token given to newInstance.
 * On success any returned session is stored as "auth_token" in the default shared preferences,
 * SelectionActivity is started and this activity finishes. On failure the form is shown again.
 */
package net.evlatra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupFragment extends Fragment implements TextWatcher {

	/**
	 * Spinner row for one competition; toString returns the name so the ArrayAdapter displays it,
	 * and compareTo orders by name for Collections.sort.
	 */
	private class Competition implements Comparable<Competition> {
		public String name;
		public long id;
		
		@Override
		public int compareTo(Competition other) {
			return name.compareTo(other.name);
		}
		
		public String toString() {
			return name;
		}
	}
	
	/**
	 * Created in onCreate and handed to the ArrayAdapter as its backing list, so rows added by
	 * SignupFetcher appear once the adapter is notified.
	 */
	private List<Competition> mCompetitions;
	private Spinner mCompetitionSpinner;
	private Button mSubmitButton;
	private BaseAdapter mSpinnerAdapter;
	private View mLoadingView;
	private View mContentView;
	
	private EditText mFirstNameText, mSurnameText, mTeamNameText, mEmailText, mCompetitionCodeText;
	
	/**
	 * The token is stored under "token" and read back in SignupMethod.getApiParams as the
	 * "session" parameter.
	 */
	public static SignupFragment newInstance(String sessionToken) {
		Bundle args = new Bundle();
		args.putString("token", sessionToken);
		
		SignupFragment fragment = new SignupFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mCompetitions = new ArrayList<Competition>();
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_signup, null);
		
		mSubmitButton = (Button)view.findViewById(R.id.submit_button);
		
		mCompetitionSpinner = (Spinner)view.findViewById(R.id.club);
		
		mSpinnerAdapter = new ArrayAdapter<Competition>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mCompetitions);
		mCompetitionSpinner.setAdapter(mSpinnerAdapter);
		
		// Selection changes do not pass through the text watcher, so validity is rechecked here;
		// onNothingSelected covers an empty or cleared spinner.
		mCompetitionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mSubmitButton.setEnabled(isValid());
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				mSubmitButton.setEnabled(isValid());
			}
		});
		
		// The competition list is requested each time the view is created.
		SignupFetcher fetcher = new SignupFetcher(getActivity());
		fetcher.execute();
		
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the form before the request stops a second submit until onFailure
				// restores it.
				switchViews(true);
				SignupMethod method = new SignupMethod(getActivity());
				method.execute();
			}
		});
		
		// These fields are assigned after the spinner listener is set, so isValid checks each for
		// null and returns false rather than throwing if called earlier.
		mFirstNameText = (EditText)view.findViewById(R.id.first_name);
		mSurnameText = (EditText)view.findViewById(R.id.surname);
		mTeamNameText = (EditText)view.findViewById(R.id.team_name);
		mEmailText = (EditText)view.findViewById(R.id.email);
		mCompetitionCodeText = (EditText)view.findViewById(R.id.club_password);
		
		mFirstNameText.addTextChangedListener(this);
		mSurnameText.addTextChangedListener(this);
		mTeamNameText.addTextChangedListener(this);
		mEmailText.addTextChangedListener(this);
		mCompetitionCodeText.addTextChangedListener(this);
		
		mLoadingView = view.findViewById(R.id.loading_indicator);
		mContentView = view.findViewById(R.id.content);
		
		return view;
	}
	
	/**
	 * The cast means the host activity must be an ActionBarActivity, or this throws
	 * ClassCastException.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activity.setTitle(activity.getString(R.string.sign_up));
		((ActionBarActivity)activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}
	
	/**
	 * True only when every field reference is set, all five text fields are non-empty and the
	 * spinner has a selection; the email's format is not checked.
	 */
	private boolean isValid() {
		 return this.mFirstNameText != null && this.mSurnameText != null && this.mTeamNameText != null && this.mCompetitionCodeText != null && this.mCompetitionSpinner != null && this.mEmailText != null
				  && this.mFirstNameText.length() > 0 && this.mSurnameText.length() > 0 && this.mTeamNameText.length() > 0 && this.mEmailText.length() > 0 && this.mCompetitionCodeText.length() > 0 && this.mCompetitionSpinner.getSelectedItem() != null;
	}
	
	/**
	 * True shows only the loading indicator, false shows only the form.
	 */
	private void switchViews(boolean loading) {
		if (loading) {
			mLoadingView.setVisibility(View.VISIBLE);
			mContentView.setVisibility(View.GONE);
		} else {
			mLoadingView.setVisibility(View.GONE);
			mContentView.setVisibility(View.VISIBLE);
		}
	}
	
	private class SignupFetcher extends ApiMethod {
		public SignupFetcher(Context context) {
			super(context);
		}
		
		@Override
		public String getApiPath() {
			return "competition/list";
		}
		
		@Override
		public void processResponse(JSONObject response) throws JSONException {
			// Each competition is appended to mCompetitions, which is then sorted by name. The
			// adapter sees the new rows only after onSuccess notifies it.
			JSONArray comps = response.getJSONArray("competitions");
			for (int i = 0; i < comps.length(); i++) {
				JSONObject json = comps.getJSONObject(i);
				Competition comp = new Competition();
				comp.name = json.getString("name");
				comp.id = json.getLong("id");
				mCompetitions.add(comp);
			}
			Collections.sort(mCompetitions);
		}
		
		@Override
		public void onSuccess() {
			mSpinnerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	/**
	 * Shared by all five text fields, so an edit in any of them re-evaluates the submit button.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		mSubmitButton.setEnabled(isValid());
	}
	
	private class SignupMethod extends ApiMethod {
		
		public SignupMethod(Context context) {
			super(context);
		}
	
		@Override
		protected boolean requireLogin() {
			return false;
		}
	
		@Override
		public String getApiPath() {
			return "signup";
		}
	
		@Override
		public Map<String, String> getApiParams() {
			Map<String, String> params = new HashMap<String, String>();
			
			params.put("first_name", mFirstNameText.getText().toString());
			params.put("surname", mSurnameText.getText().toString());
			params.put("team_name", mTeamNameText.getText().toString());
			params.put("email", mEmailText.getText().toString());
			// The cast and dereference rely on the button being enabled only while isValid saw a
			// non-null selection.
			params.put("competition", Long.toString(((Competition)mCompetitionSpinner.getSelectedItem()).id));
			params.put("code", mCompetitionCodeText.getText().toString());
			// Null if the fragment was created without newInstance.
			params.put("session", getArguments().getString("token"));
			
			return params;
		}
		
		@Override
		public void processResponse(JSONObject response) throws JSONException {
			// The token is stored only when the response has a "session" key; commit writes it
			// synchronously.
			if (response.has("session")) {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				pref.edit().putString("auth_token", response.getString("session")).commit();
			}
		}
		
		@Override
		public void onSuccess() {
			// switch to team selection
			Intent intent = new Intent(getActivity(), SelectionActivity.class);
			startActivity(intent);
			// Finishing removes the sign-up screen, so back from SelectionActivity does not return
			// here.
			getActivity().finish();
		}
		
		@Override
		public void onFailure(int responseCode) {
			// The response code is ignored; any failure just re-shows the form with its entered
			// values.
			switchViews(false);
		}
		
		@Override
		protected boolean usePost() {
			return true;
		}
	}

}
