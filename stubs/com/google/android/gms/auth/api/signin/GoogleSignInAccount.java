package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Google Sign-In: a signed-in Google account (id, email) and the scopes it was given. */
public class GoogleSignInAccount {

    final String id;
    final String email;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String id, String email, Set<Scope> grantedScopes) {
        this.id = id;
        this.email = email;
        this.grantedScopes = new HashSet<>(grantedScopes);
    }

    public String getId() {
        return id;
    }

    /** The Android account of type "com.google" named by the email; null without an email. */
    @Nullable
    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }

    public Set<Scope> getGrantedScopes() {
        return new HashSet<>(grantedScopes);
    }
}
