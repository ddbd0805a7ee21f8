package com.fenvolia.taskerm.retrofit;

import a.a.l_2;

import c.t;
import c.w;

import com.fenvolia.taskerm.gson.GsonHolder;

import e.n;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class ClientFactoryKt {
    /**
     * A new 15 second Timeout is created on every call.
     */
    public static final Timeout getDefaultTimeout() {
        return buildDefaultTimeout();
    }

    public static final Object createClient(RetrofitClient client) {
        return buildRetrofitClient(client);
    }

    private static final Timeout buildDefaultTimeout() {
        return new Timeout(15, TimeUnit.SECONDS);
    }

    private static final <T> T buildRetrofitClient(RetrofitClient<T> client) {
        c.b.a_2 loggingInterceptor = new c.b.a_2();
        final String baseUrl = client.getBaseUrl();
        // The logging interceptor is added first, so it sits ahead of the header and caller
        // interceptors.
        w.a_2 builder = new w.a_2().a((t) loggingInterceptor);
        l_2<HashMap<String, String>> customHeaders = client.getCustomHeaders();
        // Custom headers are read per request inside HeaderInterceptor, not once here.
        if (customHeaders != null) {
            builder.a(new HeaderInterceptor(customHeaders));
        }
        t[] interceptors = client.getInterceptors();
        for (t interceptor : interceptors) {
            builder.a(interceptor);
        }
        Timeout timeout = client.getTimeout();
        // This one value becomes the OkHttp builder's timeout.
        builder.a(timeout.getAmount(), timeout.getUnit());
        w okHttpClient = builder.a();
        return new n.a_2()
                .a(okHttpClient)
                .a(baseUrl)
                .a((e.c_2.a_2) client.createInterceptor())
                .a((e.e_2.a_2) e.b.a.a_2.a(GsonHolder.getGson()))
                .a()
                .a(client.getApiClass());
    }
}
