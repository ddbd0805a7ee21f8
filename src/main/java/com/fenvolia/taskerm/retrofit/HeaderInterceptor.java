package com.fenvolia.taskerm.retrofit;

import io.reactivex.Single;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds headers from an asynchronous source to every outgoing request. Each time OkHttp runs the
 * interceptor, it waits for the header map, copies the request with those headers appended, and
 * passes it down the chain.
 */
public final class HeaderInterceptor implements Interceptor {
    private final Single<HashMap<String, String>> customHeaders;

    public HeaderInterceptor(Single<HashMap<String, String>> customHeaders) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(customHeaders, "customHeaders");
        this.customHeaders = customHeaders;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chain, "chain");
        Request request = chain.request();
        // Blocks the OkHttp calling thread until the Single emits, and subscribes again on every
        // request. An error from the Single is rethrown here, so the request fails before it is
        // sent.
        HashMap<String, String> headers = this.customHeaders.blockingGet();
        Request.Builder builder = request.newBuilder();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(headers, "headers");
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // addHeader appends rather than replaces, so a header the request already has keeps
            // its old value beside the new one.
            builder.addHeader((String) entry.getKey(), (String) entry.getValue());
        }
        Response response = chain.proceed(builder.build());
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(response, "chain.proceed(builder.build())");
        return response;
    }
}
