// Stand-in for Google Play services' GoogleSignInClient (com.google.android.gms.auth.api.signin):
// signs a Google account in to this app and out again. The sign-in screen is Android's own account
// chooser for Google accounts; silent sign-in finds the account signed in before.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The chooser preselects the options' account; an account added there gets a token for the scopes. */
    public Intent getSignInIntent() {
        Account selected = options.accountName == null ? null : new Account(options.accountName, GoogleSignInAccount.ACCOUNT_TYPE);
        String tokenType = options.scopes.isEmpty() ? null : "oauth2:" + String.join(" ", options.scopes);
        return AccountManager.newChooseAccountIntent(selected, null, new String[]{GoogleSignInAccount.ACCOUNT_TYPE}, null, tokenType, null, null);
    }

    /** The account signed in before, if it is the one that the options name (when they name one). */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        // Only the stored account name is checked here. Play services' silentSignIn can also reach
        // its servers to refresh the account's tokens.
        if (account != null && (options.accountName == null || options.accountName.equals(account.getEmail())))
            return new Task<>(account, null);
        return new Task<>(null, new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED, "No account is signed in"));
    }

    public Task<Void> signOut() {
        GoogleSignIn.setSignedInEmail(context, null);
        return new Task<>(null, null);
    }
}
