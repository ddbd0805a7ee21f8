package com.fenvolia.taskerm.retrofit;

import a.a.l_2;

import b.f.b.l;
import b.f.b.v;
import b.f.b.x;

import c.t;

import java.util.HashMap;

/**
 * Holds everything needed to build one API client for a base URL; the client itself is built
 * lazily and only once.
 */
public class RetrofitClient<T> {
    private final Class<T> apiClass;
    private final String baseUrl;
    private final l_2<HashMap<String, String>> customHeaders;
    private final t[] interceptors;
    private final Timeout timeout;

    /**
     * Custom headers may be null, meaning no header interceptor is added; the other arguments must
     * be non-null.
     */
    public RetrofitClient(Class<T> apiClass, String baseUrl, l_2<HashMap<String, String>> customHeaders, t[] interceptors, Timeout timeout) {
        b.f.b.k.b(apiClass, "apiClass");
        b.f.b.k.b(baseUrl, "baseUrl");
        b.f.b.k.b(interceptors, "interceptors");
        b.f.b.k.b(timeout, "timeout");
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

    public final l_2<HashMap<String, String>> getCustomHeaders() {
        return this.customHeaders;
    }

    public final t[] getInterceptors() {
        return this.interceptors;
    }

    public final Timeout getTimeout() {
        return this.timeout;
    }

    /**
     * Each call makes a new factory bound to this client, used when the client is built.
     */
    public final ErrorHandlingCallAdapterFactory createInterceptor() {
        return new ErrorHandlingCallAdapterFactory(this);
    }

    // The API client is built on first access.
    private final b.d_2 client$delegate = b.e_2.a((b.f.a.a_2) new ClientProvider());

    /**
     * The first call builds the client through ClientProvider and later calls return the same
     * instance.
     */
    public final T getClient() {
        b.d_2 lazy = this.client$delegate;
        b.i.g property = delegatedProperties[0];
        return (T) lazy.b();
    }

    /**
     * Supplies the lazy client by delegating to the factory with this enclosing instance.
     */
    private final class ClientProvider extends l implements b.f.a.a_2<T> {
        @Override
        public final T invoke() {
            return (T) ClientFactoryKt.createClient(RetrofitClient.this);
        }

        ClientProvider() {
            super(0);
        }
    }

    static final b.i.g[] delegatedProperties = {(b.i.g) x.a(new v(x.a(RetrofitClient.class), "client", "getClient()Ljava/lang/Object;"))};
}
