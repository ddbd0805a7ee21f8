/*
 * Adapts ErrorFromList.describe to a Kotlin Function1, so joinToString in
 * ErrorResponse.getErrorMessage can render each error entry. A non-ErrorFromList argument fails
 * the cast.
 */
package com.fenvolia.taskerm.retrofit;

import kotlin.jvm.internal.Lambda;

final class ErrorFromListDescriber extends Lambda implements kotlin.jvm.functions.Function1 {
    public static final ErrorFromListDescriber INSTANCE = new ErrorFromListDescriber();

    @Override
    public Object invoke(Object o) {
        return describe((ErrorResponse.ErrorFromList) o);
    }

    public final String describe(ErrorResponse.ErrorFromList it) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        return it.describe();
    }

    ErrorFromListDescriber() {
        super(1);
    }
}
