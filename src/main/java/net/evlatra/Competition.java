/*
 * Loads competition settings from the competition endpoint into default SharedPreferences under
 * the four key constants, then notifies every registered callback. The static sFetcher keeps one
 * fetch running at a time. refresh starts a new one only when none exists or the last one
 * finished, and otherwise adds the caller to the running fetch. Callbacks fire on failure as well,
 * so callers redraw from whatever values are stored.
 */
package net.evlatra;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Competition {
    public static final String LOCKOUT = "lockout";
    public static final String CURRENT_ROUND = "current_round";
    public static final String NUM_ROUNDS = "num_rounds";
    public static final String UPDATING = "updating";

    private static CompetitionFetcher sFetcher;

    public static void refresh(Context context, CompetitionCallback callback) {
        // Because onPostExecute clears sFetcher, the null check lets the next refresh start a
        // fresh task.
        if(sFetcher == null || sFetcher.getStatus() == AsyncTask.Status.FINISHED) {
            sFetcher = new CompetitionFetcher(context);
            sFetcher.addCallback(callback);
            sFetcher.execute();
        } else {
            sFetcher.addCallback(callback);
        }
    }

    private static class CompetitionFetcher extends ApiMethod {
        private Context mContext;
        private ArrayList<CompetitionCallback> mCallbacks;

        public CompetitionFetcher(Context context) {
            super(context);
            mContext = context;
            mCallbacks = new ArrayList<CompetitionCallback>();
        }

        @Override
        public String getApiPath() {
            return "competition";
        }

        void addCallback(CompetitionCallback callback) {
            mCallbacks.add(callback);
        }

        @Override
        public void processResponse(JSONObject response) throws JSONException {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = prefs.edit();
            // Each key is written only when present, so absent ones keep their earlier stored
            // values.
            if(response.has(CURRENT_ROUND)) {
                editor.putInt(CURRENT_ROUND, response.getInt(CURRENT_ROUND));
            }
            if(response.has(NUM_ROUNDS)) {
                editor.putInt(NUM_ROUNDS, response.getInt(NUM_ROUNDS));
            }
            if(response.has(LOCKOUT)) {
                editor.putBoolean(LOCKOUT, response.getBoolean(LOCKOUT));
            }
            if(response.has(UPDATING)) {
                editor.putBoolean(UPDATING, response.getBoolean(UPDATING));
            }
            // commit writes synchronously on the worker thread, so the values are stored before
            // any callback reads them.
            editor.commit();
        }

        @Override
        public void onSuccess() {
            for(CompetitionCallback callback : mCallbacks) {
                callback.onCompetitionLoaded();
            }
        }

        @Override
        public void onFailure(int code) {
            onSuccess();
        }

        @Override
        protected void onPostExecute(Bundle result) {
            super.onPostExecute(result);
            // Cleared once the callbacks have run, so the next refresh starts a new fetch.
            sFetcher = null;
        }
    }

    public interface CompetitionCallback {
        public void onCompetitionLoaded();
    }
}
