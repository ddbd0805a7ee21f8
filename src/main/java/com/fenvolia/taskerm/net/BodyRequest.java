/*
 * Holds the body object and its lazily built string form for an HTTP request, and builds its
 * JsonRequest executor the first time getHttp is called. Subclasses reuse this body handling while
 * overriding getHttp with another executor.
 */
package com.fenvolia.taskerm.net;

import io.reactivex.Single;

import com.fenvolia.taskerm.gson.GsonHolder;
import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.TimedProgressReporter;

/**
 * Request carrying an object body, executed by JsonRequest instead of the base HttpRequest2.
 */
public class BodyRequest<TResult, TResultError extends ErrorInfo> extends HttpRequest<TResult, TResultError> {
    private final kotlin.Lazy httpLazy$delegate;
    private final kotlin.Lazy bodyStringLazy$delegate;
    final Object body2;

    public BodyRequest(Object body, String url, String method, Class<TResult> resultClass, Class<TResultError> errorClass, Single<String> bodyFuture, TimedProgressReporter listener, TResult result) {
        // Mask 3904 sets bits 64, 256, 512, 1024 and 2048. The base class therefore creates a
        // result converter from resultClass and result, leaves headers and the connection
        // configurer null, and turns redirects and keep-alive off.
        super(url, method, resultClass, errorClass, result, bodyFuture, null, listener, null, null, false, false, 3904);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)body, "body");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)url, "url");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)method, "method");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)resultClass, "resultClass");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)errorClass, "errorClass");
        this.body2 = body;
        // A string body is sent as is, anything else as JSON.
        this.bodyStringLazy$delegate = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) () -> body2 instanceof String ? (String) body2 : GsonHolder.getGson().toJson(body2));
        this.httpLazy$delegate = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) () -> new JsonRequest<BodyRequest<TResult, TResultError>, TResult, TResultError>(this));
    }

    @Override
    public HttpRequest2<?, TResult, TResultError> getHttp() {
        return (HttpRequest2<?, TResult, TResultError>)this.httpLazy$delegate.getValue();
    }

    public final String getBodyString() {
        // The string is computed once, so changes made to the body object after the first call are
        // not reflected in it.
        return (String)this.bodyStringLazy$delegate.getValue();
    }
}
