package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for Google Sign-In: the scopes a sign-in asks for ("email" for requestEmail). */
public class GoogleSignInOptions {

    /**
     * Empty scopes here, whereas the real DEFAULT_SIGN_IN asks for the user's id and basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new LinkedHashSet<>());

    final Set<Scope> scopes;

    private GoogleSignInOptions(Set<Scope> scopes) {
        this.scopes = scopes;
    }

    /** Builds GoogleSignInOptions from others, adding scopes. */
    public static final class Builder {
        private final Set<Scope> scopes;

        public Builder(GoogleSignInOptions options) {
            this.scopes = new LinkedHashSet<>(options.scopes);
        }

        public Builder requestEmail() {
            scopes.add(new Scope("email"));
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(scopes));
        }
    }
}
