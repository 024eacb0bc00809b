/*
 * Stand-in for Google Play services sign-in, which no registry serves in the form the app uses.
 * Google accounts are the platform AccountManager's accounts of type "com.google".
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
