package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Stand-in for Google Sign-In: the signed-in account is the one a test set with GoogleSignInStandIn
 * (none unless it did). The sign-in and permission screens are intents started for a result; they
 * carry the scope URIs asked for in the string-array extra "scopes" and grant nothing themselves.
 */
public final class GoogleSignIn {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SCOPES = "scopes";

    private GoogleSignIn() {
    }

    @Nullable
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInStandIn.account;
    }

    /** True when the account was given every one of the scopes. */
    public static boolean hasPermissions(@Nullable GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    /** Starts the permission screen for a result; the scopes come only from GoogleSignInStandIn.grantScopes. */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
        activity.startActivityForResult(signInIntent(Arrays.asList(scopes)), requestCode);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The result of the sign-in screen: the signed-in account, else a failure with status 12501 (cancelled). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        GoogleSignInAccount account = GoogleSignInStandIn.account;
        if (account != null) {
            return Tasks.forResult(account);
        }
        return Tasks.forException(new ApiException(new Status(12501)));
    }

    static Intent signInIntent(Collection<Scope> scopes) {
        ArrayList<String> uris = new ArrayList<>();
        for (Scope each : scopes) uris.add(each.getScopeUri());
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_SCOPES, uris.toArray(new String[0]));
    }
}
