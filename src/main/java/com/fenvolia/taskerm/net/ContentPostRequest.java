package com.fenvolia.taskerm.net;

import a.a.l_2;

import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.SimpleProgressReporter;

/**
 * Request that uploads content together with an object body, executed through ContentPostHttp.
 */
public final class ContentPostRequest<TResult, TResultError extends ErrorInfo> extends BodyRequest<TResult, TResultError> {
    private final UploadContent content;
    private final b.d_2 httpLazy$delegate;

    public final UploadContent getContent() {
        return this.content;
    }

    public ContentPostRequest(UploadContent content, Object body, String url, String method, Class<TResult> resultClass, Class<TResultError> errorClass, l_2<String> bodyFuture, SimpleProgressReporter progressReporter, TResult result) {
        // The progress timer is sized from the content's stream length, so this reads that length
        // during construction, before content is null-checked.
        super(body, url, method, resultClass, errorClass, bodyFuture, progressReporter != null ? progressReporter.startTimer(content.getStreamLength2()) : null, result);
        b.f.b.k.b((Object)content, "content");
        b.f.b.k.b((Object)body, "body");
        b.f.b.k.b((Object)url, "url");
        b.f.b.k.b((Object)method, "method");
        b.f.b.k.b((Object)resultClass, "resultClass");
        b.f.b.k.b((Object)errorClass, "errorClass");
        this.content = content;
        this.httpLazy$delegate = b.e_2.a((b.f.a.a_2) () -> new ContentPostHttp<TResult, TResultError>(this));
    }

    @Override
    public HttpRequest2<?, TResult, TResultError> getHttp2() {
        return (HttpRequest2<?, TResult, TResultError>)this.httpLazy$delegate.b();
    }

    /**
     * Bit 256 of mask omits result, which then passes null.
     */
    public ContentPostRequest(UploadContent content, Object body, String url, String method, Class resultClass, Class errorClass, l_2 bodyFuture, SimpleProgressReporter progressReporter, Object result, int mask) {
        this(content, body, url, method, resultClass, errorClass, bodyFuture, progressReporter, (TResult) ((mask & 256) != 0 ? (Object)null : result));
    }
}
