/*
 * Stand-in for Google Play services sign-in, which no registry serves in the form the app uses.
 * Google accounts are the platform AccountManager's accounts of type "com.google".
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
