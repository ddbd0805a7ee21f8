package com.fenvolia.taskerm.retrofit;

import b.f.b.l;

final class ErrorMessageGetter extends l implements b.f.a.b_2 {
    public static final ErrorMessageGetter INSTANCE = new ErrorMessageGetter();

    /**
     * Used by the error handling adapter to turn a parsed ErrorResponse into a message.
     */
    public final String errorMessageOf(ErrorResponse it) {
        b.f.b.k.b(it, "it");
        return it.getErrorMessage();
    }

    ErrorMessageGetter() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        return errorMessageOf((ErrorResponse) o);
    }
}
