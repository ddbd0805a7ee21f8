/*
 * Loads the hidden android.net.IConnectivityManager class by name as a zero-argument function.
 * TetherHelper wraps the single shared INSTANCE in a Kotlin Lazy, so the class is resolved only
 * when first needed and then kept.
 */
package com.fenvolia.taskerm.tether;

import android.annotation.SuppressLint;

final class IConnectivityManagerClassLookup extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final IConnectivityManagerClassLookup INSTANCE = new IConnectivityManagerClassLookup();

    IConnectivityManagerClassLookup() {
        // The argument 0 is the function's arity, matching invoke taking no arguments.
        super(0);
    }

    @SuppressLint("PrivateApi")
    public final Class<?> lookup() {
        try {
            return Class.forName("android.net.IConnectivityManager");
        } catch (Throwable e) {
            // ClassNotFoundException or any other Throwable reaches the caller unchanged. The
            // throw keyword only marks that this path never returns normally.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object invoke() {
        return lookup();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
