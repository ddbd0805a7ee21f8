// Stand-in for Google Play services' GoogleAuthUtil (com.google.android.gms.auth): an OAuth token
// for a Google account. It hands on to Android's own AccountManager, whose Google authenticator
// gives such tokens for the token type "oauth2:SCOPES"; blocks, so not for the main thread.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws IOException, AuthenticatorException, OperationCanceledException {
        String token = AccountManager.get(context).blockingGetAuthToken(new Account(accountName, GoogleSignInAccount.ACCOUNT_TYPE), scope, true);
        // A missing token gives IOException here, where Play services' GoogleAuthUtil throws
        // UserRecoverableAuthException or GoogleAuthException instead.
        if (token == null) throw new IOException("No token for " + accountName + " (" + scope + ")");
        return token;
    }
}
