package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;

/**
 * Stand-in for Google Play services' GoogleAuthUtil, as google-api-client-android's
 * GoogleAccountCredential calls it: an OAuth token only for the account signed in with the Google
 * Sign-In stand-in, derived from its name and the scope.
 */
public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /** The token "stand-in-token:<accountName>:<scope>" when accountName is the signed-in account, else GoogleAuthException. */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
        Account account = signedIn == null ? null : signedIn.getAccount();
        if (account == null || !account.name.equals(accountName)) {
            throw new GoogleAuthException("No signed-in account named " + accountName);
        }
        return "stand-in-token:" + accountName + ":" + scope;
    }

    /** Tokens are derived, not cached, so there is nothing to clear. */
    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }
}
