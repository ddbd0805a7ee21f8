package com.fenvolia.taskerm.net;

import a.a.l_2;

import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.SimpleProgressReporter;

/**
 * Request whose payload is an UploadContent, executed through ContentHttp.
 */
public class ContentRequest<TResult, TResultError extends ErrorInfo> extends HttpRequest<TResult, TResultError> {
    private final UploadContent content;
    private final b.d_2 httpLazy$delegate;

    public final UploadContent getContent() {
        return this.content;
    }

    public ContentRequest(UploadContent content, String url, String method, Class<TResult> resultClass, Class<TResultError> errorClass, l_2<String> bodyFuture, SimpleProgressReporter progressReporter, TResult result) {
        // Same 3904 mask as BodyRequest; the progress timer is started here from the content
        // length, so the length is read when the request is built.
        super(url, method, resultClass, errorClass, result, bodyFuture, null, progressReporter != null ? progressReporter.startTimer(content.getStreamLength2()) : null, null, null, false, false, 3904);
        b.f.b.k.b((Object)content, "content");
        b.f.b.k.b((Object)url, "url");
        b.f.b.k.b((Object)method, "method");
        b.f.b.k.b((Object)resultClass, "resultClass");
        b.f.b.k.b((Object)errorClass, "errorClass");
        this.content = content;
        this.httpLazy$delegate = b.e_2.a((b.f.a.a_2) () -> new ContentHttp<ContentRequest<TResult, TResultError>, TResult, TResultError>(this));
    }

    @Override
    public HttpRequest2<?, TResult, TResultError> getHttp2() {
        return (HttpRequest2<?, TResult, TResultError>)this.httpLazy$delegate.b();
    }

}
