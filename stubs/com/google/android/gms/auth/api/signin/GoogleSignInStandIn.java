package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Sign-In: the account signed in for the whole process, none until a test's
 * own call signs one in. The static methods are the test hooks.
 */
public final class GoogleSignInStandIn {

    static volatile GoogleSignInAccount account;

    private GoogleSignInStandIn() {
    }

    /** Test hook: signs in the account (id, email) with the scopes it was given, and returns it. */
    public static GoogleSignInAccount signIn(String id, String email, Scope... grantedScopes) {
        account = new GoogleSignInAccount(id, email, new HashSet<>(Arrays.asList(grantedScopes)));
        return account;
    }

    /** Test hook: the user gives the signed-in account these scopes too (as on the permission screen). */
    public static void grantScopes(Scope... scopes) {
        GoogleSignInAccount signedIn = account;
        Set<Scope> granted = signedIn.getGrantedScopes();
        granted.addAll(Arrays.asList(scopes));
        account = new GoogleSignInAccount(signedIn.id, signedIn.email, granted);
    }

    /** Test hook: signs out; no account is signed in. */
    public static void reset() {
        account = null;
    }
}
