// Stand-in for Google Play services' GoogleSignIn (com.google.android.gms.auth.api.signin): which
// Google account is signed in to this app. No account is signed in until a sign-in's result intent
// names one under AccountManager.KEY_ACCOUNT_NAME, as Android's own account chooser (the sign-in
// intent here) hands it back; the account then stays signed in, in the app's own preferences,
// until signOut.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static final String PREFERENCES = "com.google.android.gms.signin";
    private static final String KEY_EMAIL = "email";

    /** The app of the last client made; a sign-in's result intent carries no context of its own. */
    private static Context app;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        app = context.getApplicationContext();
        return new GoogleSignInClient(context, options);
    }

    /** Null while no account is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = preferences(context).getString(KEY_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    /** Signs in the account that the sign-in screen's result names; fails when it names none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null)
            return new Task<>(null, new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED, "No account was chosen"));
        // Unless getClient ran first, app is null and the account is handed back but not stored,
        // so getLastSignedInAccount stays null. Play services keeps the account without that call.
        if (app != null) setSignedInEmail(app, email);
        return new Task<>(new GoogleSignInAccount(email), null);
    }

    static void setSignedInEmail(Context context, String email) {
        preferences(context).edit().putString(KEY_EMAIL, email).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
