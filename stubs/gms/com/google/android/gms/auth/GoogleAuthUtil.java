/*
 * Stand-in for Google Play services sign-in, which no registry serves in the form the app uses.
 * Google accounts are the platform AccountManager's accounts of type "com.google".
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;

import java.io.IOException;

public final class GoogleAuthUtil {
    /** The intent that asks the user for a token of the account and scope in its extras. */
    public static final String ACTION_REQUEST_TOKEN = "com.google.android.gms.auth.REQUEST_TOKEN";
    public static final String EXTRA_SCOPE = "scope";

    private GoogleAuthUtil() {
    }

    /** The AccountManager's token of the account for the scope; none is recoverable by asking. */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account");
        }
        Account account = new Account(accountName, ConnectionResult.ACCOUNT_TYPE);
        String token;
        try {
            token = AccountManager.get(context).blockingGetAuthToken(account, scope, false);
        } catch (OperationCanceledException | AuthenticatorException e) {
            throw new GoogleAuthException(e.getMessage());
        }
        if (token == null) {
            Intent intent = new Intent(ACTION_REQUEST_TOKEN)
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
                    .putExtra(EXTRA_SCOPE, scope);
            throw new UserRecoverableAuthException("NeedPermission", intent);
        }
        return token;
    }

    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(ConnectionResult.ACCOUNT_TYPE, token);
    }
}
