package com.fenvolia.taskerm.retrofit;

import kotlin.jvm.internal.Lambda;

/**
 * Adapts ErrorResponse.getErrorMessage to a Kotlin Function1, so it can serve as the error-message
 * getter handed to ErrorHandlingRetrofitClient.
 */
final class ErrorMessageGetter extends Lambda implements kotlin.jvm.functions.Function1 {
    public static final ErrorMessageGetter INSTANCE = new ErrorMessageGetter();

    public final String errorMessageOf(ErrorResponse it) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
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
