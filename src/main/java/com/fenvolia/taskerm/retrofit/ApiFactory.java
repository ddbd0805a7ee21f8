/*
 * Builds a ready-to-use Retrofit API object for one named endpoint. It derives the base URL from
 * the endpoint name, attaches the error-message extractor for ErrorResponse bodies, and can attach
 * Google sign-in token headers.
 */
package com.fenvolia.taskerm.retrofit;

import io.reactivex.Single;

import android.content.Context;

import com.fenvolia.taskerm.net.NetUtil;
import com.fenvolia.taskerm.signin.GoogleSignInConfig;
import com.fenvolia.taskerm.signin.GoogleSignInHelper;

public final class ApiFactory {
    private static final String BASE_URL = "https" + "://" + "apihost.example" + "/_ah/api/";

    private static final String buildEndpoint(String method) {
        // For endpoint "tasks", the string handed to NetUtil.serverUrl is BASE_URL followed by
        // "tasks/v1/".
        return NetUtil.serverUrl(BASE_URL + method + "/v1/");
    }

    public static final <T> T createApi(Context context, Class<T> apiClass, String endpoint, boolean withSignIn) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(apiClass, "apiClass");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(endpoint, "endpoint");
        String baseUrl = buildEndpoint(endpoint);
        kotlin.jvm.functions.Function1 errorMessageGetter = (kotlin.jvm.functions.Function1) ErrorMessageGetter.INSTANCE;
        // Every sign-in option takes its default value.
        Single customHeaders = withSignIn ? GoogleSignInHelper.Companion.getTokenInfo(context, new GoogleSignInConfig()) : null;
        // Mask 96 is 0x20 plus 0x40, so interceptors become an empty array and timeout becomes the
        // 15-second default, while customHeaders is kept. getClient builds the client on this
        // first call.
        return new ErrorHandlingRetrofitClient<T, ErrorResponse>(apiClass, baseUrl, ErrorResponse.class, errorMessageGetter, customHeaders, null, null, 96, null).getClient();
    }
}
