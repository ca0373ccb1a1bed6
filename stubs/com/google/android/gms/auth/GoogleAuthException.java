package com.google.android.gms.auth;

/** Stand-in for Google Play services: GoogleAuthUtil could not give a token. */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
