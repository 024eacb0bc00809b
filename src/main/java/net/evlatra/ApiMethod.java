/*
 * Base for one call to the JSON API, run as an AsyncTask. A subclass names the path and may supply
 * parameters, choose POST over GET, and parse the reply. doInBackground builds the request and
 * sends the stored session token. It hands a parsed 200 reply to processResponse on the worker
 * thread and returns a Bundle, which is empty on success. On the main thread, onPostExecute turns
 * a Bundle holding a message into a logout or a toast plus onFailure, and otherwise calls
 * onSuccess.
 */
package net.evlatra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiMethod extends AsyncTask<Void,Void,Bundle> {
    public static final String API_URL =
            "http://sports-app.example/api/";


    private Context mContext;

    /**
     * Code set when the server's error body holds auth-error; onPostExecute answers it by starting
     * LogoutActivity.
     */
    private static final int ERROR_NOT_LOGGED_IN = -7;
    /**
     * Bundle keys; the code key is also the field name read from the server's error body.
     */
    private static final String ERROR_MESSAGE = "message";
    private static final String ERROR_CODE    = "code";

    public ApiMethod(Context context) {
        mContext = context;
    }

    /**
     * Runs on the background thread inside doInBackground; any exception it throws becomes the
     * generic error message.
     */
    public abstract void processResponse(JSONObject response) throws JSONException;
    public abstract String getApiPath();
    
    /**
     * Default no-op callbacks, run on the main thread after the request ends.
     */
    public void onSuccess() { }
    public void onFailure(int code) { }

    /**
     * Null means no parameters; otherwise they go into the query string for GET or the form body
     * for POST.
     */
    public Map<String,String> getApiParams() {
        return null;
    }
    protected boolean usePost() {
        return false;
    }
    protected boolean requireLogin() {
        return true;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        // A message in the Bundle is what marks failure; a Bundle without one counts as success.
        String errorMessage = result.getString(ERROR_MESSAGE);
        if(errorMessage != null) {
            // A logged-out session starts LogoutActivity and skips both the toast and onFailure.
            if(result.getInt(ERROR_CODE) == ERROR_NOT_LOGGED_IN) {
                Intent intent = new Intent(mContext, LogoutActivity.class);
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                // IllegalStateException and NullPointerException thrown by the subclass callback
                // are logged and dropped here instead of leaving onPostExecute.
                try {
                    // Bundle.getInt returns 0 when no code was stored, so a failure without a
                    // server code reports 0.
                    onFailure(result.getInt(ERROR_CODE));
                } catch (IllegalStateException e) {
                    Log.i("ApiMethod", "Couldn't call onFailure(): IllegalStateException");
                } catch (NullPointerException e) {
                    Log.i("ApiMethod", "Couldn't call onFailure(): NullPointerException");
                }
            }
        } else {
            try {
                onSuccess();
            } catch (IllegalStateException e) {
                Log.i("ApiMethod", "Couldn't call onSuccess(): IllegalStateException");
            } catch (NullPointerException e) {
                Log.i("ApiMethod", "Couldn't call onSuccess(): NullPointerException");
            }
        }
    }

    private String getUrl() {
        Uri.Builder urlBuilder = Uri.parse(API_URL)
                .buildUpon()
                .appendEncodedPath(getApiPath());
        // Parameters go into the URL only for GET: path admin/lockout with {lockout: on} builds
        // the base URL plus admin/lockout?lockout=on, with appendQueryParameter encoding each
        // pair.
        if (!usePost()) {
            Map<String, String> params = getApiParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        return urlBuilder.build().toString();
    }

    /**
     * Builds key=value& pairs with only the value URL-encoded as UTF-8; {message: "hi there"}
     * gives message=hi+there&. Null parameters or any encoding error give an empty body.
     */
    private String getPostData() {
        Map<String,String> params = getApiParams();
        if(params == null) {
            return "";
        }
        try {
            StringBuilder builder = new StringBuilder();
            for(Map.Entry<String,String> entry : params.entrySet()) {
                builder.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"))
                        .append("&");
                Log.d("ApiMethodParam", entry.getKey());
            }
            return builder.toString();
        } catch (Exception e) {
            Log.e("FantasyCricket", e.getMessage());
            return "";
        }
    }

    @Override
    protected Bundle doInBackground(Void... params) {
        Bundle error = new Bundle();
        HttpURLConnection connection = null;
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        String urlString = getUrl();
        Log.d("FantasyCricket", urlString);
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // Every request carries the token stored under auth_token in the session header.
            connection.addRequestProperty("session", prefs.getString("auth_token", null));
            if(usePost()) {
                connection.setDoOutput(true);
                String postData = getPostData();
                // writeBytes emits one byte per char, so the fixed length taken from
                // postData.length() matches the bytes written.
                connection.setFixedLengthStreamingMode(postData.length());
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");

                OutputStream out = connection.getOutputStream();
                DataOutputStream writer = new DataOutputStream(out);
                writer.writeBytes(postData);
                writer.close();
                out.close();
                
                connection.connect();
            }

            // A reply other than 200 has its error stream read as JSON to fill the error Bundle.
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                try {
                    Log.w("ApiMethod", "Error: " + connection.getResponseCode());
                    StringBuilder builder = new StringBuilder();
                    InputStreamReader reader = new InputStreamReader( 
                            connection.getErrorStream(), "UTF-8");
                    int c;
                    while((c = reader.read()) != -1) {
                        builder.append((char) c);
                    }
                    reader.close();

                    JSONObject payload = new JSONObject(builder.toString());
                    if(payload.has("error")) {
                        String message = payload.getString("error");
                        error.putString(ERROR_MESSAGE, message);
                        Log.w("ApiMethod", "Api Error: "+message);
                    }
                    // auth-error replaces any error message with the fixed logged-out text; a code
                    // field checked next still overwrites the -7.
                    if(payload.has("auth-error")) {
                        error.putString(ERROR_MESSAGE, "Not Logged in");
                        error.putInt(ERROR_CODE, ERROR_NOT_LOGGED_IN);
                    }
                    if(payload.has(ERROR_CODE)) {
                        error.putInt(ERROR_CODE, payload.getInt(ERROR_CODE));
                    }
                    return error;
                } catch(JSONException e) {
                    Log.e("ApiMethod", "Error processing error: ", e);
                    // An error body that is not valid JSON yields a fresh Bundle holding only a
                    // generic message.
                    error = new Bundle();
                    error.putString(ERROR_MESSAGE, "Whoops. Something went wrong");
                    return error;
                } catch(IllegalStateException e) {
                    Log.e("ApiMethod", "Illegal state exception: ", e);
                    Bundle stateError = new Bundle();
                    stateError.putString(ERROR_MESSAGE, "Something went wrong. Please try again");
                }
            }

            StringBuilder builder = new StringBuilder();
            InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            int c;
            while((c = reader.read()) != -1) {
                builder.append((char) c);
            }
            reader.close();

            // A 200 body must be a JSON object; a parse failure lands in the generic Exception
            // catch.
            JSONObject response = new JSONObject(builder.toString());
            processResponse(response);
        } catch(MalformedURLException e) {
            // This catch sits before the IOException one because MalformedURLException is its
            // subclass.
            Log.e("FantasyCricket", "Malformed URL: " + urlString);
            error.putString(ERROR_MESSAGE, "Whoops. Something went wrong");
        } catch(IOException e) {
            Log.e("FantasyCricket", "IOException from URL: " + urlString);
            Log.e("ApiMethod", e.getMessage(), e);
            error.putString(ERROR_MESSAGE, "Whoops. Something went wrong");
        } catch(Exception e) {
            Log.e("FantasyCricket", "Exception: ", e);
            error.putString(ERROR_MESSAGE, "Whoops. Something went wrong");
        } finally {
            // The connection is released on every path, success or failure.
            if(connection != null) {
                connection.disconnect();
            }
        }
        // Still empty on success, which onPostExecute reads as success.
        return error;
    }
}
