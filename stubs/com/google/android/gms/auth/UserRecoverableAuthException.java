package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play services: a token failure that the user can fix through the intent.
 * Present because GoogleAccountCredential catches it; the stand-in GoogleAuthUtil never throws it.
 */
public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
