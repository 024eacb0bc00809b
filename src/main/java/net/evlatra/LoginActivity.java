/*
 * Signs a user in through either a Facebook session or a Google+ PlusClient connection, trades the
 * resulting token with the server for an auth string, stores that string under PREF_AUTH_TOKEN and
 * moves on to MainActivity. onCreate skips straight to MainActivity when a token is already
 * stored. Google sign-in runs from the connect in onStart or a button click, through
 * onConnectionFailed resolutions and onActivityResult, to onConnected, which starts a LoginTask.
 * Facebook sign-in runs from the login button's SessionStatusCallback, fed by onActivityResult, to
 * a LoginTask. LoginTask does the network work off the main thread, and its onPostExecute picks
 * the next step from the returned Bundle. While a login is in flight both buttons are hidden and
 * the progress bar is shown, and showLoginButtons reverses that.
 */
package net.evlatra;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.plus.PlusClient;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity
        implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, View.OnClickListener {
    /**
     * Request code passed to startResolutionForResult. onActivityResult matches on it to tell a
     * Play Services resolution from a Facebook login result.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    /**
     * Preference key for the server auth string. MainActivity checks for it to decide whether a
     * login is stored, and LogoutActivity clears all preferences to remove it.
     */
    public static final String PREF_AUTH_TOKEN = "auth_token";

    private ProgressBar mProgress;
    private LoginButton mFacebookLoginButton;
    private SignInButton mGoogleLoginButton;
    private SharedPreferences mSharedPreferences;

    private PlusClient mPlusClient;
    /**
     * Last failed connection result, kept so a later Google button click can start its resolution.
     * It is null once the resolution succeeded or could not be started.
     */
    private ConnectionResult mConnectionResult;
    /**
     * Shown by a Google button click. onConnectionFailed starts a resolution only while this
     * dialog is showing, so it also marks that the user asked to sign in.
     */
    private ProgressDialog mConnectionProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A stored token means the user is already logged in, so this screen is skipped. Otherwise
        // any leftover Facebook session is closed and its token cleared, so the login button
        // starts fresh.
        if (mSharedPreferences.contains(PREF_AUTH_TOKEN)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        mFacebookLoginButton = (LoginButton) findViewById(R.id.facebook_login_button);
        mGoogleLoginButton = (SignInButton) findViewById(R.id.google_login_button);
        // Facebook session changes arrive in SessionStatusCallback, which starts the server login
        // once the session opens.
        mFacebookLoginButton.setSessionStatusCallback(new SessionStatusCallback());

        mGoogleLoginButton.setColorScheme(SignInButton.COLOR_LIGHT);
        mGoogleLoginButton.setSize(SignInButton.SIZE_WIDE);
        mGoogleLoginButton.setOnClickListener(this);

        // The activity serves as both the connection callback and the failure listener for this
        // client.
        mPlusClient = new PlusClient.Builder(this, this, this).build();
        mConnectionProgressDialog = new ProgressDialog(this);
        mConnectionProgressDialog.setMessage("Signing in...");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting on every start lets a user who already granted access reach onConnected and
        // log in without clicking. A failure is stored by onConnectionFailed for the button to
        // resolve.
        mPlusClient.connect();

        //Debug Keyhash
        try {
            // Logs a Base64 SHA-1 digest of each signing certificate of the package. A missing
            // package or digest algorithm is ignored, and onStart carries on.
            PackageInfo info = getPackageManager().getPackageInfo("net.evlatra", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(signature.toByteArray());
                Log.e("KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));//will give developer key & hash key.
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the connect in onStart, so the client is connected only while the activity is
        // visible.
        mPlusClient.disconnect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful Play Services resolution, the stale ConnectionResult is dropped so
        // onClick will not resolve it again. A cancelled resolution brings the buttons back. Every
        // other result goes to the Facebook session, which needs it to complete its login.
        if (requestCode == REQUEST_CODE_RESOLVE_ERR && resultCode == RESULT_OK) {
            mProgress.setVisibility(View.VISIBLE);
            mFacebookLoginButton.setVisibility(View.GONE);
            mGoogleLoginButton.setVisibility(View.GONE);
            mConnectionResult = null;
            mPlusClient.connect();
        } else if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
            mConnectionProgressDialog.dismiss();
            showLoginButtons();
        } else if (Session.getActiveSession() != null) {
            mFacebookLoginButton.setVisibility(View.GONE);
            mGoogleLoginButton.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
            /* ConnectionCallbacks */
    public void onConnected(Bundle connectionHint) {
        // We've resolved any connection errors.  mPlusClient can be used to
        // access Google APIs on behalf of the user.
        mConnectionProgressDialog.dismiss();
        // Starts the server exchange with a Google token. The second argument is the old token,
        // which getGoogleToken invalidates before it fetches a new one.
        new LoginTask().execute("gtoken", "");
    }


    @Override
            /* ConnectionCallbacks */
    public void onDisconnected() {
        Log.d(LoginActivity.class.getCanonicalName(), "Disconnected");
    }


    @Override
            /* OnConnectionFailedListener */
    public void onConnectionFailed(ConnectionResult result) {
        if (mConnectionProgressDialog.isShowing()) {
            // The user clicked the sign-in button already.  Start to resolve
            // connection errors.  Wait until onConnected() to dismiss the
            // connection dialog. Without a resolution, the buttons come back.
            if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent cannot be sent, connecting again produces a fresh
                    // result through this callback.
                    mPlusClient.connect();
                }
            } else {
                mConnectionProgressDialog.dismiss();
                showLoginButtons();
            }
        }

        // Save the intent so that we can start an activity when the user clicks
        // the sign-in button.

        result.getErrorCode();
        mConnectionResult = result;
    }

    @Override
            /* View.OnClickListener, Click listener for google sign in button */
    public void onClick(View view) {
        // Any click hides both buttons and shows progress before the switch runs. showLoginButtons
        // undoes this when an attempt ends without success.
        mProgress.setVisibility(View.VISIBLE);
        mFacebookLoginButton.setVisibility(View.GONE);
        mGoogleLoginButton.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.google_login_button:
                // Signin button clicked
                if (!mPlusClient.isConnected()) {
                    mConnectionProgressDialog.show();
                    // With no stored failure the dialog just waits. The connect started in onStart
                    // reports to onConnected or onConnectionFailed, and the latter now starts a
                    // resolution because the dialog is showing.
                    if (mConnectionResult != null) {
                        try {
                            mConnectionResult.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
                        } catch (IntentSender.SendIntentException e) {
                            mConnectionResult = null;
                            mPlusClient.connect();
                        }
                    }
                } else {
                    // Already connected, so the token exchange starts at once.
                    new LoginTask().execute("gtoken", "");
                }
                break;
        }
    }

    /**
     * Hides the progress bar and shows both login buttons again, after a login did not go through.
     */
    private void showLoginButtons() {
        mProgress.setVisibility(View.GONE);
        mFacebookLoginButton.setVisibility(View.VISIBLE);
        mGoogleLoginButton.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a token type and a token: either "gtoken" with an old Google token, or "fbtoken" with
     * a Facebook access token. It calls the server auth endpoint off the main thread and returns a
     * Bundle holding the auth string on success, or whatever error fields the server sent.
     */
    private class LoginTask extends AsyncTask<String, Void, Bundle> {

        private static final String ERROR_CODE = "code";
        private static final String GOOGLE_TOKEN = "google_token";
        private static final String SESSION = "session";
        private static final String AUTH_STRING = "auth";
        private static final String ERROR_MESSAGE = "error";
        /**
         * Codes compared against the code field of the server's error body.
         * ERROR_NO_GOOGLE_SESSION is also set locally when no Google token could be obtained.
         */
        private static final int ERROR_NO_USER = 1025;
        private static final int ERROR_INVALID_GOOGLE_CREDENTIALS = 1026;
        private static final int ERROR_NO_GOOGLE_SESSION = 23;


        @Override
        protected void onPostExecute(Bundle authInfo) {
            // A missing auth string means failure. getInt returns 0 when no code was stored, for
            // example after an exception, and 0 falls through to the generic toast.
            String auth = authInfo.getString(AUTH_STRING);
            if (auth == null) {
                int errorCode = authInfo.getInt(ERROR_CODE);
                if (errorCode == ERROR_NO_USER) {
                    // The server knows no user for this token, so signup receives the session
                    // value from the error body. NO_HISTORY keeps signup out of the back stack.
                    Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
                    intent.putExtra("token", authInfo.getString(SESSION));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    finish();
                } else if (errorCode == ERROR_INVALID_GOOGLE_CREDENTIALS) {
                    Log.d("LoginTask", "Got an invalid token. Trying again");
                    // Retries with the rejected token, so that getGoogleToken invalidates it and
                    // fetches a new one.
                    new LoginTask().execute("gtoken", authInfo.getString(GOOGLE_TOKEN));
                } else if (errorCode == ERROR_NO_GOOGLE_SESSION) {
                    // Reconnecting lets onConnected or onConnectionFailed restart the Google flow.
                    mPlusClient.connect();
                } else {
                    Toast.makeText(LoginActivity.this, "Could not log in", Toast.LENGTH_LONG).show();
                    showLoginButtons();
                }
            } else {
                // apply writes to disk asynchronously, but the in-memory preferences already hold
                // the token, so MainActivity's contains check sees it.
                mSharedPreferences.edit().putString(PREF_AUTH_TOKEN, auth).apply();
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }


        @Override
        protected Bundle doInBackground(String... input) {
            Bundle authInfo = new Bundle();
            HttpURLConnection connection = null;
            try {
                // Read type and token array
                if (input[0].equals("gtoken")) {
                    String gToken;
                    if (input.length > 1) {
                        gToken = getGoogleToken(input[1]);
                    } else {
                        gToken = getGoogleToken(null);
                    }
                    input[1] = gToken;
                    authInfo.putString(GOOGLE_TOKEN, gToken);

                    // getGoogleToken returns null after starting the consent screen for a
                    // recoverable error, so the task stops here with the local no-session code.
                    if(gToken == null) {
                        authInfo.putInt(ERROR_CODE, ERROR_NO_GOOGLE_SESSION);
                        return authInfo;
                    }
                }
                // The token type becomes the query parameter name; for example, fbtoken with value
                // abc gives auth?fbtoken=abc.
                String path = "https://league-server.example/api/auth?" + input[0] + "=" + input[1];
                connection = (HttpURLConnection) new URL(path).openConnection();
                // Only a 200 response counts as success, and its body goes to AuthReader.read for
                // the auth string.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    StringBuilder buffer = new StringBuilder();
                    InputStreamReader responseReader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                    int c;
                    // Reads one char at a time until read returns -1 at the end of the stream.
                    while ((c = responseReader.read()) != -1) {
                        buffer.append((char) c);
                    }
                    responseReader.close();
                    String auth = AuthReader.read(buffer.toString());
                    authInfo.putString(AUTH_STRING, auth);
                } else if (connection.getErrorStream() != null) {
                    StringBuilder buffer = new StringBuilder();
                    InputStreamReader responseReader = new InputStreamReader(connection.getErrorStream(), "UTF-8");
                    int c;
                    while ((c = responseReader.read()) != -1) {
                        buffer.append((char) c);
                    }
                    responseReader.close();
                    JSONObject jsonResponse = new JSONObject(buffer.toString());
                    if (jsonResponse.has(ERROR_MESSAGE)) {
                        String error = jsonResponse.getString(ERROR_MESSAGE);
                        authInfo.putString(ERROR_MESSAGE, error);
                        Log.w("LoginTask", "Api Error: " + error);
                    }
                    // An auth-error field replaces any error message and also clears the memory
                    // cache.
                    if (jsonResponse.has("auth-error")) {
                        authInfo.putString(ERROR_MESSAGE, "Not Logged in");
                        MemoryCacheHandler.clearAll();
                    }
                    if (jsonResponse.has(ERROR_CODE)) {
                        authInfo.putInt(ERROR_CODE, jsonResponse.getInt(ERROR_CODE));
                    }
                    if(jsonResponse.has(SESSION)) {
                        authInfo.putString(SESSION, jsonResponse.getString(SESSION));
                    }
                }
            } catch (MalformedURLException e) {
                Log.e("FantasyCricket", "Malformed URL on login");
            } catch (IOException e) {
                Log.e("FantasyCricket", "IOException on login", e);
            } catch (JSONException e) {
                Log.e("FantasyCricket", "JSONException on login", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return authInfo;
        }

        /**
         * Invalidates the previous token, when one is given, so the token cache cannot hand it
         * back. It then asks for a plus.login token for the PlusClient account. IO errors and
         * GoogleAuthException both leave as IOException, while a UserRecoverableAuthException
         * starts its consent activity and the method returns null.
         */
        private String getGoogleToken(String oldToken) throws IOException {
            String gToken = null;
            try {
                if(oldToken != null) {
                    GoogleAuthUtil.invalidateToken(LoginActivity.this, oldToken);
                }
                gToken = GoogleAuthUtil.getToken(LoginActivity.this,
                        mPlusClient.getAccountName(),
                        "oauth2:https://www.googleapis.com/auth/plus.login");
            } catch (IOException e) {
                Log.e("FantasyCricket", "Error getting google token");
                throw e;
            } catch (UserRecoverableAuthException e) {
                Log.e("FantasyCricket", "Error getting google token");
                startActivityForResult(e.getIntent(), 0);
            } catch (GoogleAuthException e) {
                Log.e("FantasyCricket", "Error getting google token");
                throw new IOException("GoogleAuthException");
            }
            return gToken;
        }
    }

    /**
     * Receives Facebook session changes from the login button. An opened session sends its access
     * token to LoginTask, and any other state brings the buttons back.
     */
    private class SessionStatusCallback implements Session.StatusCallback {

        @Override
        public void call(Session session, SessionState sessionState, Exception e) {
            if (session.isOpened()) {
                mProgress.setVisibility(View.VISIBLE);
                mFacebookLoginButton.setVisibility(View.GONE);
                mGoogleLoginButton.setVisibility(View.GONE);
                String accessToken = session.getAccessToken();
                new LoginTask().execute("fbtoken", accessToken);
            } else {
                showLoginButtons();
            }

        }
    }
}
