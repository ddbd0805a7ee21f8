package com.fenvolia.taskerm.signin;

import b.e_2;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Holds the default sign-in options shared across callers.
 */
public final class SignInOptionsKt {
    // Built once, on first access.
    private static final b.d_2 signInOptionsLazy = e_2.a(SignInOptionsFactory.INSTANCE);

    public static final GoogleSignInOptions getSignInOptions() {
        return SignInOptionsKt.getSignInOptionsBasic();
    }

    /**
     * Each call returns the same instance, created by SignInOptionsFactory on first use.
     */
    private static final GoogleSignInOptions getSignInOptionsBasic() {
        b.d_2 lazyOptions = signInOptionsLazy;
        return (GoogleSignInOptions) lazyOptions.b();
    }
}
