/*
 * Turns a RetrofitClient description into a live API object. buildRetrofitClient assembles an
 * OkHttpClient, wraps it in Retrofit with the client's own call adapter factory and the shared
 * Gson converter, and then creates the apiClass proxy. RetrofitClient.getClient reaches this code
 * through createClient.
 */
package com.fenvolia.taskerm.retrofit;

import io.reactivex.Single;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.fenvolia.taskerm.gson.GsonHolder;

import retrofit2.Retrofit;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class ClientFactoryKt {
    public static final Timeout getDefaultTimeout() {
        return buildDefaultTimeout();
    }

    public static final Object createClient(RetrofitClient client) {
        return buildRetrofitClient(client);
    }

    private static final Timeout buildDefaultTimeout() {
        // Used whenever a caller sets the 0x40 default bit in ErrorHandlingRetrofitClient.
        return new Timeout(15, TimeUnit.SECONDS);
    }

    private static final <T> T buildRetrofitClient(RetrofitClient<T> client) {
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
        final String baseUrl = client.getBaseUrl();
        // OkHttp runs application interceptors in the order they are added. Logging therefore runs
        // first, then the header interceptor, then the client's own interceptors in array order.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor((Interceptor) loggingInterceptor);
        Single<HashMap<String, String>> customHeaders = client.getCustomHeaders();
        // Null means no extra headers, so no HeaderInterceptor is installed.
        if (customHeaders != null) {
            builder.addInterceptor(new HeaderInterceptor(customHeaders));
        }
        Interceptor[] interceptors = client.getInterceptors();
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        Timeout timeout = client.getTimeout();
        // callTimeout limits the whole call, including connect, redirects and reading the body,
        // not one phase only.
        builder.callTimeout(timeout.getAmount(), timeout.getUnit());
        OkHttpClient okHttpClient = builder.build();
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addCallAdapterFactory((retrofit2.CallAdapter.Factory) client.createInterceptor())
                .addConverterFactory((retrofit2.Converter.Factory) retrofit2.converter.gson.GsonConverterFactory.create(GsonHolder.getGson()))
                .build()
                .create(client.getApiClass());
    }
}
