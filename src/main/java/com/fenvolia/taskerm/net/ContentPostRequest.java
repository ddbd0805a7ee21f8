/*
 * Sends an UploadContent together with an object body. It reuses BodyRequest for the body and its
 * string form, but executes through a MultipartRequest built around this instance. A progress
 * timer sized to the content's stream length is started when the request is constructed, not when
 * it runs.
 */
package com.fenvolia.taskerm.net;

import io.reactivex.Single;

import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.SimpleProgressReporter;

/**
 * Request that uploads content together with an object body, executed through MultipartRequest.
 */
public final class ContentPostRequest<TResult, TResultError extends ErrorInfo> extends BodyRequest<TResult, TResultError> {
    private final UploadContent content;
    private final kotlin.Lazy httpLazy$delegate;

    public final UploadContent getContent() {
        return this.content;
    }

    public ContentPostRequest(UploadContent content, Object body, String url, String method, Class<TResult> resultClass, Class<TResultError> errorClass, Single<String> bodyFuture, SimpleProgressReporter progressReporter, TResult result) {
        // With a null progressReporter, no listener is passed and no timer starts. Otherwise
        // getStreamLength is read here, which for a UrlUploadStream triggers its one-time length
        // lookup.
        super(body, url, method, resultClass, errorClass, bodyFuture, progressReporter != null ? progressReporter.startTimer(content.getStreamLength()) : null, result);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)content, "content");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)body, "body");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)url, "url");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)method, "method");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)resultClass, "resultClass");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)errorClass, "errorClass");
        this.content = content;
        this.httpLazy$delegate = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) () -> new MultipartRequest<TResult, TResultError>(this));
    }

    /**
     * Overrides BodyRequest's getHttp, so the JsonRequest executor is never built through this
     * method.
     */
    @Override
    public HttpRequest2<?, TResult, TResultError> getHttp() {
        return (HttpRequest2<?, TResult, TResultError>)this.httpLazy$delegate.getValue();
    }

    /**
     * Bit 256 of mask replaces result with null; the other bits have no effect here.
     */
    public ContentPostRequest(UploadContent content, Object body, String url, String method, Class resultClass, Class errorClass, Single bodyFuture, SimpleProgressReporter progressReporter, Object result, int mask) {
        this(content, body, url, method, resultClass, errorClass, bodyFuture, progressReporter, (TResult) ((mask & 256) != 0 ? (Object)null : result));
    }
}
