/*
 * Hands out one shared GoogleSignInOptions, which SignInOptionsFactory builds through kotlin's
 * lazy when it is first read. getSignInOptions delegates to a private getter that casts the lazy
 * value.
 */
package com.fenvolia.taskerm.signin;

import kotlin.LazyKt;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class SignInOptionsKt {
    // Built once, on first access.
    private static final kotlin.Lazy signInOptionsLazy = LazyKt.lazy(SignInOptionsFactory.INSTANCE);

    public static final GoogleSignInOptions getSignInOptions() {
        return SignInOptionsKt.getSignInOptionsBasic();
    }

    private static final GoogleSignInOptions getSignInOptionsBasic() {
        kotlin.Lazy lazyOptions = signInOptionsLazy;
        return (GoogleSignInOptions) lazyOptions.getValue();
    }
}
