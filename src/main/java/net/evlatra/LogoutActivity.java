/*
 * Logs the user out by running two steps side by side from onStart: a server call to auth/logout
 * through LogoutMethod, and a PlusClient connection that clears the default Google account. Each
 * step sets its own flag inside a block synchronized on the activity, and whichever step finishes
 * second opens LoginActivity and finishes. A server failure and a Google connection failure both
 * count as finished, so a failed step does not block the way to the login screen. The Facebook
 * session and the memory cache are cleared up front.
 */
package net.evlatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;

import org.json.JSONObject;

public class LogoutActivity extends Activity
        implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
    /**
     * Both flags start false and are read and written only while holding the activity's lock. The
     * isFinishing checks stop a launch once the activity is already finishing.
     */
    private boolean mIsServerLogoutFinished = false;
    private boolean mIsGoogleLogoutFinished = false;

    private PlusClient mPlusClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        mPlusClient = new PlusClient.Builder(this, this, this).build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlusClient.connect();
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        MemoryCacheHandler.clearAll();
        new LogoutMethod().execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPlusClient.isConnected()) {
            mPlusClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Clearing the default account means the next Google sign-in does not reuse this account.
        mPlusClient.clearDefaultAccount();
        synchronized (LogoutActivity.this) {
            mIsGoogleLogoutFinished = true;
            if (mIsServerLogoutFinished && !isFinishing()) {
                Intent loginPage = new Intent(LogoutActivity.this, LoginActivity.class);
                loginPage.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(loginPage);
                finish();
            }
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        synchronized (LogoutActivity.this) {
            mIsGoogleLogoutFinished = true;
            if (mIsServerLogoutFinished && !isFinishing()) {
                Intent loginPage = new Intent(LogoutActivity.this, LoginActivity.class);
                loginPage.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(loginPage);
                finish();
            }
        }
    }

    private class LogoutMethod extends ApiMethod {

        public LogoutMethod() {
            super(LogoutActivity.this);
        }

        @Override
        protected boolean requireLogin() {
            return false;
        }

        @Override
        public void onFailure(int code) {
            // A failed server logout is treated like success, so local preferences are still
            // cleared and the user still leaves.
            onSuccess();
        }

        @Override
        public void onSuccess() {
            // Clearing every preference removes the stored auth token, so MainActivity sends the
            // user to logout again on its next start.
            PreferenceManager.getDefaultSharedPreferences(LogoutActivity.this).edit().clear().commit();
            synchronized (LogoutActivity.this) {
                mIsServerLogoutFinished = true;
                if (mIsGoogleLogoutFinished && !isFinishing()) {
                    Intent loginPage = new Intent(LogoutActivity.this, LoginActivity.class);
                    loginPage.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(loginPage);
                    finish();
                }
            }
        }

        @Override
        public void processResponse(JSONObject response) {

        }

        @Override
        public String getApiPath() {
            return "auth/logout";
        }
    }
}
