// Stand-in for Google Play services' GoogleSignInOptions (com.google.android.gms.auth.api.signin):
// what a sign-in asks for. The stand-in acts on the account name and the scopes; ID tokens and
// server auth codes come from Google's servers, which aren't here, so asking for them changes nothing.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    /**
     * The scopes are empty here, whereas Play services' DEFAULT_SIGN_IN asks for the user's ID and
     * basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, Collections.<String>emptySet());

    final String accountName;
    final Set<String> scopes;

    private GoogleSignInOptions(String accountName, Set<String> scopes) {
        this.accountName = accountName;
        this.scopes = scopes;
    }

    public static final class Builder {
        private String accountName;
        private final Set<String> scopes;

        /**
         * This is the only constructor here, whereas Play services' Builder also has an empty one.
         */
        public Builder(GoogleSignInOptions options) {
            accountName = options.accountName;
            scopes = new LinkedHashSet<>(options.scopes);
        }

        /** The account chooser always hands back the e-mail address. */
        public Builder requestEmail() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope.toString());
            for (Scope each : more) scopes.add(each.toString());
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(accountName, Collections.unmodifiableSet(new LinkedHashSet<>(scopes)));
        }
    }
}
