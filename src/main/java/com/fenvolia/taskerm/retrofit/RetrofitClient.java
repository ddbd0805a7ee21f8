/*
 * Describes one Retrofit API: its interface class, base URL, optional header source, extra
 * interceptors and timeout. getClient lazily hands this object to ClientFactoryKt.createClient,
 * which reads the getters and calls createInterceptor to get the call adapter factory. The result
 * is kept for later calls. The fields are final and set before the first getClient call can
 * happen.
 */
package com.fenvolia.taskerm.retrofit;

import io.reactivex.Single;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import okhttp3.Interceptor;

import java.util.HashMap;

public class RetrofitClient<T> {
    private final Class<T> apiClass;
    private final String baseUrl;
    /**
     * Nullable. Null tells ClientFactoryKt to skip the HeaderInterceptor.
     */
    private final Single<HashMap<String, String>> customHeaders;
    /**
     * Must not be null, but may be empty. Entries are added after logging and header handling, in
     * array order.
     */
    private final Interceptor[] interceptors;
    private final Timeout timeout;

    public RetrofitClient(Class<T> apiClass, String baseUrl, Single<HashMap<String, String>> customHeaders, Interceptor[] interceptors, Timeout timeout) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(apiClass, "apiClass");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(interceptors, "interceptors");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(timeout, "timeout");
        this.apiClass = apiClass;
        this.baseUrl = baseUrl;
        this.customHeaders = customHeaders;
        this.interceptors = interceptors;
        this.timeout = timeout;
    }

    public final Class<T> getApiClass() {
        return this.apiClass;
    }

    public final String getBaseUrl() {
        return this.baseUrl;
    }

    public final Single<HashMap<String, String>> getCustomHeaders() {
        return this.customHeaders;
    }

    public final Interceptor[] getInterceptors() {
        return this.interceptors;
    }

    public final Timeout getTimeout() {
        return this.timeout;
    }

    /**
     * A new factory is made on each call. ClientFactoryKt calls this once, while it builds the
     * client.
     */
    public final ErrorHandlingCallAdapterFactory createInterceptor() {
        return new ErrorHandlingCallAdapterFactory(this);
    }

    // The API client is built on first access.
    private final kotlin.Lazy client$delegate = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) new ClientProvider());

    public final T getClient() {
        kotlin.Lazy lazy = this.client$delegate;
        kotlin.reflect.KProperty property = delegatedProperties[0];
        return (T) lazy.getValue();
    }

    /**
     * Initializer for the lazy client. It captures the enclosing RetrofitClient so the factory
     * reads its settings at first access.
     */
    private final class ClientProvider extends Lambda<T> implements kotlin.jvm.functions.Function0<T> {
        @Override
        public final T invoke() {
            return (T) ClientFactoryKt.createClient(RetrofitClient.this);
        }

        ClientProvider() {
            super(0);
        }
    }

    /**
     * Kotlin property metadata for the delegated "client" property. getClient looks up its first
     * entry.
     */
    static final kotlin.reflect.KProperty[] delegatedProperties = {(kotlin.reflect.KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RetrofitClient.class), "client", "getClient()Ljava/lang/Object;"))};
}
