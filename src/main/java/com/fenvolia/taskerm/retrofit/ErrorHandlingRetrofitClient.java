package com.fenvolia.taskerm.retrofit;

import a.a.l_2;

import c.t;

import java.util.HashMap;

/**
 * Adds the error body type and the function that turns a parsed error body into a message.
 */
public class ErrorHandlingRetrofitClient<T, TError> extends RetrofitClient<T> {
    private final Class<TError> errorClass;
    private final b.f.a.b_2<TError, String> errorMessageGetter;

    public final Class<TError> getErrorClass() {
        return this.errorClass;
    }

    public final b.f.a.b_2<TError, String> getErrorMessageGetter() {
        return this.errorMessageGetter;
    }

    // Applies the defaults for the arguments whose bit is set in mask.
    public ErrorHandlingRetrofitClient(Class apiClass, String baseUrl, Class errorClass, b.f.a.b_2 errorMessageGetter, l_2 customHeaders, t[] interceptors, Timeout timeout, int mask, b.f.b.g marker) {
        // Bit 0x10 drops the custom headers, 0x20 uses no extra interceptors and 0x40 uses the 15
        // second default timeout; for example, mask 96 sets 0x20 and 0x40.
        this(apiClass, baseUrl, errorClass, errorMessageGetter, (mask & 0x10) != 0 ? (l_2) null : customHeaders, (mask & 0x20) != 0 ? new t[0] : interceptors,
                (mask & 0x40) != 0 ? ClientFactoryKt.getDefaultTimeout() : timeout);
    }

    public ErrorHandlingRetrofitClient(Class<T> apiClass, String baseUrl, Class<TError> errorClass, b.f.a.b_2<? super TError, String> errorMessageGetter, l_2<HashMap<String, String>> customHeaders, t[] interceptors, Timeout timeout) {
        b.f.b.k.b(apiClass, "apiClass");
        b.f.b.k.b(baseUrl, "baseUrl");
        b.f.b.k.b(errorClass, "errorClass");
        b.f.b.k.b(errorMessageGetter, "errorMessageGetter");
        b.f.b.k.b(interceptors, "interceptors");
        b.f.b.k.b(timeout, "timeout");
        // All non-null checks run before the superclass is set up, so a null argument fails before
        // any field is assigned.
        super(apiClass, baseUrl, customHeaders, interceptors, timeout);
        this.errorClass = errorClass;
        this.errorMessageGetter = (b.f.a.b_2<TError, String>) errorMessageGetter;
    }
}
