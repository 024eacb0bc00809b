/*
 * Stand-in for Google Play services sign-in, which no registry serves in the form the app uses.
 * Google accounts are the platform AccountManager's accounts of type "com.google".
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
