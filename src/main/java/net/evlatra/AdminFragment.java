/*
 * Admin screen with one switch that turns competition lockout on or off. The switch stays disabled
 * until Competition.refresh reports back. updateView then draws it from the lockout and updating
 * flags in default SharedPreferences. Flipping the switch disables it and runs a LockoutMethod,
 * which stores the lockout value the server returns. updateView runs again on success or failure,
 * so the switch ends up showing the stored flag rather than the tap.
 */
package net.evlatra;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminFragment extends Fragment implements Competition.CompetitionCallback {
    private TextView mUpdatingTextView;
    private CompoundButton mLockoutSwitch;
    private TextView mLockoutLabel;
    private CompoundButton.OnCheckedChangeListener mLockoutListener;

    @Override public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin, null);
        mUpdatingTextView = (TextView) view.findViewById(R.id.updating_textView);
        mLockoutLabel = (TextView) view.findViewById(R.id.lockout_label);
        mLockoutSwitch = (CompoundButton) view.findViewById(R.id.lockout_switch);

        // Disabled until the first updateView, so no request can be sent before the stored state
        // is known.
        mLockoutSwitch.setEnabled(false);
        mLockoutListener = new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Stays disabled while the request is in flight; updateView re-enables it from
                // onSuccess or onFailure.
                compoundButton.setEnabled(false);
                new LockoutMethod(getActivity(), isChecked).execute();
            }
        };
        mLockoutSwitch.setOnCheckedChangeListener(mLockoutListener);

        // Passes this fragment as the callback; if a competition fetch is already running, it
        // joins that fetch instead of starting another.
        Competition.refresh(getActivity(), this);

        return view;
    }

    private void updateView() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean lockout = prefs.getBoolean(Competition.LOCKOUT, false);
        boolean updating = prefs.getBoolean(Competition.UPDATING, false);

        // While an update is reported in progress, the switch and its label are hidden and only
        // the updating notice shows.
        if(updating) {
            mLockoutLabel.setVisibility(View.GONE);
            mUpdatingTextView.setVisibility(View.VISIBLE);
            mLockoutSwitch.setVisibility(View.GONE);
        } else {
            mLockoutSwitch.setVisibility(View.VISIBLE);
            mUpdatingTextView.setVisibility(View.GONE);
            mLockoutLabel.setVisibility(View.VISIBLE);
        }

        // Showing the stored state sends no request: the listener is off while it is set.
        mLockoutSwitch.setOnCheckedChangeListener(null);
        mLockoutSwitch.setChecked(lockout);
        mLockoutSwitch.setOnCheckedChangeListener(mLockoutListener);
        mLockoutSwitch.setEnabled(true);
    }

    @Override
    public void onCompetitionLoaded() {
        updateView();
    }

    private class LockoutMethod extends ApiMethod {
        private Context mContext;
        private boolean mState;

        public LockoutMethod(Context context, boolean state) {
            super(context);
            // The application context is kept for processResponse, which writes preferences on the
            // worker thread.
            mContext = context.getApplicationContext();
            mState = state;
        }

        @Override public void onSuccess() {
            updateView();
        }

        /**
         * No lockout value was stored, so updateView moves the switch back to the last stored
         * state: a tap to on with stored false and a failed request shows off again.
         */
        @Override public void onFailure(int code) {
            updateView();
        }

        @Override
        public void processResponse(JSONObject response) throws JSONException {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Only a response carrying lockout changes the stored flag; commit writes
            // synchronously, so the value is in place before onSuccess reads it.
            if(response.has(Competition.LOCKOUT)) {
                prefs.edit()
                        .putBoolean(Competition.LOCKOUT, response.getBoolean(Competition.LOCKOUT))
                        .commit();
            }
        }

        @Override
        public Map<String, String> getApiParams() {
            HashMap<String, String> params = new HashMap<String, String>();
            // A switch turned on gives lockout=on, sent as a query parameter on admin/lockout
            // because usePost stays false.
            if(mState) {
                params.put(Competition.LOCKOUT, "on");
            } else {
                params.put(Competition.LOCKOUT, "off");
            }
            return params;
        }

        @Override
        public String getApiPath() {
            return "admin/lockout";
        }
    }
}
