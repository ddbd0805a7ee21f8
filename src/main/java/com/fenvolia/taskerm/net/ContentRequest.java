/*
 * Wraps an UploadContent as the payload of an HTTP request and builds a BinaryRequest executor for
 * it on the first getHttp call. When a reporter is given, construction starts the progress timer
 * with the content's stream length.
 */
package com.fenvolia.taskerm.net;

import io.reactivex.Single;

import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.SimpleProgressReporter;

/**
 * Request whose payload is an UploadContent, executed through BinaryRequest.
 */
public class ContentRequest<TResult, TResultError extends ErrorInfo> extends HttpRequest<TResult, TResultError> {
    private final UploadContent content;
    private final kotlin.Lazy httpLazy$delegate;

    public final UploadContent getContent() {
        return this.content;
    }

    public ContentRequest(UploadContent content, String url, String method, Class<TResult> resultClass, Class<TResultError> errorClass, Single<String> bodyFuture, SimpleProgressReporter progressReporter, TResult result) {
        // Uses the same mask 3904 as BodyRequest: the converter is derived from resultClass and
        // result, there are no headers or connection configurer, and redirects and keep-alive are
        // off. A null progressReporter leaves the listener null.
        super(url, method, resultClass, errorClass, result, bodyFuture, null, progressReporter != null ? progressReporter.startTimer(content.getStreamLength()) : null, null, null, false, false, 3904);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)content, "content");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)url, "url");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)method, "method");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)resultClass, "resultClass");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)errorClass, "errorClass");
        this.content = content;
        // The executor is created once per request and reused on later getHttp calls.
        this.httpLazy$delegate = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) () -> new BinaryRequest<ContentRequest<TResult, TResultError>, TResult, TResultError>(this));
    }

    @Override
    public HttpRequest2<?, TResult, TResultError> getHttp() {
        return (HttpRequest2<?, TResult, TResultError>)this.httpLazy$delegate.getValue();
    }

}
