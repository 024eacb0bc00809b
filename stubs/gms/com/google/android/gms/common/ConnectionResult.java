/*
 * Stand-in for Google Play services sign-in, which no registry serves in the form the app uses.
 * Google accounts are the platform AccountManager's accounts of type "com.google".
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;
    public static final String ACCOUNT_TYPE = "com.google";
    /** The app's own store of the Google account picked for it. */
    public static final String PICK_PREFS = "google_sign_in";
    public static final String PICKED_ACCOUNT = "account";

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public boolean hasResolution() {
        return mErrorCode == SIGN_IN_REQUIRED;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Picks the device's Google account for the app and starts the platform's account chooser.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            throw new IntentSender.SendIntentException("No resolution for error " + mErrorCode);
        }
        Account[] accounts =
                AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            activity.getSharedPreferences(PICK_PREFS, Context.MODE_PRIVATE).edit()
                    .putString(PICKED_ACCOUNT, accounts[0].name).commit();
        }
        activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                new String[]{ACCOUNT_TYPE}, false, null, null, null, null), requestCode);
    }
}
