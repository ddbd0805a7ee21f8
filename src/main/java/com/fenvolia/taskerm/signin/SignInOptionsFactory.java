/*
 * A zero-argument function that builds Google sign-in options from a default GoogleSignInConfig.
 * Its shared INSTANCE is the initializer for the lazily held options in SignInOptionsKt.
 */
package com.fenvolia.taskerm.signin;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

final class SignInOptionsFactory extends Lambda implements Function0 {
    public final GoogleSignInOptions createOptions() {
        return (new GoogleSignInConfig()).buildSignInOptions();
    }

    public static final SignInOptionsFactory INSTANCE = new SignInOptionsFactory();

    SignInOptionsFactory() {
        // The 0 is the arity passed to Lambda, matching Function0's no-argument invoke.
        super(0);
    }

    @Override
    public Object invoke() {
        return this.createOptions();
    }
}
