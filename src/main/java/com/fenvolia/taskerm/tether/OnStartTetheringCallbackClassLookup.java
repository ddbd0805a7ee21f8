/*
 * Loads the nested framework class android.net.ConnectivityManager$OnStartTetheringCallback by its
 * binary name as a zero-argument function. TetherHelper resolves it lazily through the shared
 * INSTANCE and builds a runtime proxy of that class.
 */
package com.fenvolia.taskerm.tether;

import android.annotation.SuppressLint;

final class OnStartTetheringCallbackClassLookup extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final OnStartTetheringCallbackClassLookup INSTANCE = new OnStartTetheringCallbackClassLookup();

    OnStartTetheringCallbackClassLookup() {
        super(0);
    }

    @SuppressLint("PrivateApi")
    public final Class<?> lookup() {
        try {
            // The $ separates a nested class from its outer class in the name that Class.forName
            // expects.
            return Class.forName("android.net.ConnectivityManager$OnStartTetheringCallback");
        } catch (Throwable e) {
            // Lookup failures propagate unchecked to whoever first reads the Lazy.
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
