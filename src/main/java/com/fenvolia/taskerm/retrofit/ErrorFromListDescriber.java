package com.fenvolia.taskerm.retrofit;

import b.f.b.l;

/**
 * Shared stateless function that turns one list entry into its description for joining.
 */
final class ErrorFromListDescriber extends l implements b.f.a.b_2 {
    public static final ErrorFromListDescriber INSTANCE = new ErrorFromListDescriber();

    @Override
    public Object invoke(Object o) {
        return describe((ErrorResponse.ErrorFromList) o);
    }

    public final String describe(ErrorResponse.ErrorFromList it) {
        b.f.b.k.b(it, "it");
        return it.describe();
    }

    ErrorFromListDescriber() {
        super(1);
    }
}
