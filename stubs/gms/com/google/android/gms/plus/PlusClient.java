/*
 * Stand-in for Google Play services sign-in, which no registry serves in the form the app uses.
 * Google accounts are the platform AccountManager's accounts of type "com.google".
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient implements GooglePlayServicesClient {
    private final SharedPreferences mPick;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    private final Runnable mAnswer = new Runnable() {
        @Override
        public void run() {
            mConnected = getAccountName() != null;
            if (mConnected) {
                mCallbacks.onConnected(null);
            } else {
                mFailedListener.onConnectionFailed(
                        new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
            }
        }
    };

    private PlusClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        mPick = context.getSharedPreferences(ConnectionResult.PICK_PREFS, Context.MODE_PRIVATE);
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    /** Answers later on the main thread: connected once an account is picked for the app. */
    public void connect() {
        mHandler.removeCallbacks(mAnswer);
        mHandler.post(mAnswer);
    }

    public void disconnect() {
        mHandler.removeCallbacks(mAnswer);
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** Drops the pick, so the next connect() fails until the user resolves it again. */
    public void clearDefaultAccount() {
        mPick.edit().remove(ConnectionResult.PICKED_ACCOUNT).commit();
    }

    public String getAccountName() {
        return mPick.getString(ConnectionResult.PICKED_ACCOUNT, null);
    }

    public static class Builder {
        private final Context mContext;
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks,
                OnConnectionFailedListener failedListener) {
            mContext = context;
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        public PlusClient build() {
            return new PlusClient(mContext, mCallbacks, mFailedListener);
        }
    }
}
