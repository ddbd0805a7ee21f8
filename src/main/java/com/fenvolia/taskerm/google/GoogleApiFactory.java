/*
 * Builds a Retrofit-based implementation of an API interface for a Google service, authorized for
 * one account and a set of scopes. Token information comes from GoogleSignInHelper. Error bodies
 * are parsed as ErrorResponse, and ErrorMessageMapper turns them into message text.
 */
package com.fenvolia.taskerm.google;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.fenvolia.taskerm.retrofit.ErrorHandlingRetrofitClient;
import com.fenvolia.taskerm.retrofit.ErrorResponse;
import com.fenvolia.taskerm.signin.GoogleSignInHelper;

public final class GoogleApiFactory {
    public static final <T> T createApi(Context context, Class<T> apiClass, String baseUrl, String account, String[] scopes) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(apiClass, "apiClass");
        Intrinsics.checkParameterIsNotNull(baseUrl, "baseUrl");
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(scopes, "scopes");
        // Token information is requested once, while the client is being built, for the given
        // account and scopes. The client object is discarded after getClient returns the typed
        // API.
        return new ErrorHandlingRetrofitClient<T, ErrorResponse>(apiClass, baseUrl, ErrorResponse.class, (Function1) ErrorMessageMapper.INSTANCE, GoogleSignInHelper.Companion.getTokenInfo(context, account, true, scopes), null, null, 96, null).getClient();
    }

    /**
     * Stateless singleton function that maps a parsed error body to its message. invoke casts its
     * argument, so the client must pass only ErrorResponse values.
     */
    static final class ErrorMessageMapper extends Lambda implements Function1 {
        public static final ErrorMessageMapper INSTANCE = new ErrorMessageMapper();

        ErrorMessageMapper() {
            super(1);
        }

        public final String errorMessageOf(ErrorResponse errorResponse) {
            Intrinsics.checkParameterIsNotNull(errorResponse, "it");
            return errorResponse.getErrorMessage();
        }

        @Override
        public Object invoke(Object value) {
            return errorMessageOf((ErrorResponse) value);
        }
    }
}
