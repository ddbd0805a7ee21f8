/*
 * Extends the plain Retrofit client description with what is needed to read error bodies: the
 * class an error response is parsed into and a function that pulls a message from it. Both are
 * stored after the superclass has checked and stored the connection settings. The masked
 * constructor fills in defaults for optional arguments, and ApiFactory uses it with ErrorResponse
 * and ErrorMessageGetter.
 */
package com.fenvolia.taskerm.retrofit;

import io.reactivex.Single;

import okhttp3.Interceptor;

import java.util.HashMap;

public class ErrorHandlingRetrofitClient<T, TError> extends RetrofitClient<T> {
    /**
     * Target type for parsing a failed response body, for example ErrorResponse.class.
     */
    private final Class<TError> errorClass;
    /**
     * Maps a parsed error body to the text shown to the user.
     */
    private final kotlin.jvm.functions.Function1<TError, String> errorMessageGetter;

    public final Class<TError> getErrorClass() {
        return this.errorClass;
    }

    public final kotlin.jvm.functions.Function1<TError, String> getErrorMessageGetter() {
        return this.errorMessageGetter;
    }

    // Applies the defaults for the arguments whose bit is set in mask.
    public ErrorHandlingRetrofitClient(Class apiClass, String baseUrl, Class errorClass, kotlin.jvm.functions.Function1 errorMessageGetter, Single customHeaders, Interceptor[] interceptors, Timeout timeout, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 0x10 forces null headers, bit 0x20 an empty interceptor array, and bit 0x40 the
        // 15-second default timeout. A mask of 0 keeps every passed value as given.
        this(apiClass, baseUrl, errorClass, errorMessageGetter, (mask & 0x10) != 0 ? (Single) null : customHeaders, (mask & 0x20) != 0 ? new Interceptor[0] : interceptors,
                (mask & 0x40) != 0 ? ClientFactoryKt.getDefaultTimeout() : timeout);
    }

    public ErrorHandlingRetrofitClient(Class<T> apiClass, String baseUrl, Class<TError> errorClass, kotlin.jvm.functions.Function1<? super TError, String> errorMessageGetter, Single<HashMap<String, String>> customHeaders, Interceptor[] interceptors, Timeout timeout) {
        // The superclass checks apiClass, baseUrl, interceptors and timeout before any field is
        // assigned; the other checks follow it.
        super(apiClass, baseUrl, customHeaders, interceptors, timeout);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(errorClass, "errorClass");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(errorMessageGetter, "errorMessageGetter");
        this.errorClass = errorClass;
        // The unchecked cast narrows "? super TError" to TError, which is safe for reading because
        // any TError is accepted.
        this.errorMessageGetter = (kotlin.jvm.functions.Function1<TError, String>) errorMessageGetter;
    }
}
