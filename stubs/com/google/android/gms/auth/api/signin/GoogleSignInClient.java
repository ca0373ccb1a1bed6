package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/** Stand-in for Google Sign-In: gives the sign-in screen's intent for the options' scopes. */
public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return GoogleSignIn.signInIntent(options.scopes);
    }
}
