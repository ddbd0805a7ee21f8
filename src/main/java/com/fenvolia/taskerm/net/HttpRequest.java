/*
 * Holds everything needed for one HTTP call and hands execution to the executor object returned by
 * getHttp. executeWith calls getHttp().doHttp(listener), and subclasses override getHttp to swap
 * in a different executor while keeping these settings. The URL, method, headers, connection
 * configurer and the redirect, keep-alive and certificate flags can be changed after construction
 * through setters. setContext must be called before cookie access or requireContext; until then
 * those return null or throw.
 */
package com.fenvolia.taskerm.net;

import io.reactivex.Single;

import android.content.Context;

import com.fenvolia.taskerm.util.ContentReader;
import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.TimedProgressReporter;
import com.fenvolia.taskerm.util.TypeConverterFactoryKt;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

public class HttpRequest<TResult, TResultError extends ErrorInfo> {
    private final kotlin.Lazy httpLazy$delegate;

    /**
     * The Kotlin null check rejects a null URL. Changing the URL also changes which cookies
     * getCookies loads.
     */
    public final void setUrl(String url) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "<set-?>");
        this.url = url;
    }

    private String url;

    /**
     * Main constructor. resultConverter must be non-null here, so callers without one go through
     * the mask constructor with bit 64 set.
     */
    public HttpRequest(String url, String method, Class<TResult> resultClass, Class<TResultError> errorClass, TResult result, Single<String> body, ContentReader<TResult> resultConverter, TimedProgressReporter listener, HashMap<String, String> headers, kotlin.jvm.functions.Function1<? super HttpURLConnection, kotlin.Unit> connectionConfigurer, boolean followRedirects, boolean keepConnection) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(method, "method");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(resultClass, "resultClass");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(errorClass, "errorClass");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(resultConverter, "resultConverter");
        this.url = url;
        this.method = method;
        this.resultClass = resultClass;
        this.errorClass = errorClass;
        this.result = result;
        this.body = body;
        this.resultConverter = resultConverter;
        this.listener = listener;
        this.headers = headers;
        this.connectionConfigurer = connectionConfigurer;
        this.followRedirects = followRedirects;
        this.keepConnection = keepConnection;
        // Built on first getHttp call and then reused, so one request instance keeps a single
        // executor.
        this.httpLazy$delegate = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) () -> new HttpRequest2<HttpRequest<TResult, TResultError>, TResult, TResultError>(this));
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setMethod(String method) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(method, "<set-?>");
        this.method = method;
    }

    public final String getMethod() {
        return this.method;
    }

    private String method;
    private final Class<TResult> resultClass;

    public final Class<TResultError> getErrorClass() {
        return this.errorClass;
    }

    private final Class<TResultError> errorClass;
    private final TResult result;
    private final Single<String> body;
    private final ContentReader<TResult> resultConverter;
    private final TimedProgressReporter listener;

    /**
     * Stores the context used for cookies and requireContext, plus whether the cache should be
     * used. Until this is called the context is null and useCache is false.
     */
    public final void setContext(Context context, boolean useCache) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.useCache = useCache;
    }

    private Context context;
    private boolean useCache;

    /**
     * Returns null when no context has been set; otherwise loads cookies for the current URL
     * through NetUtil.
     */
    public final CookieJar getCookies() {
        Context context = this.context;
        return context != null ? NetUtil.loadCookies(context, this.url) : null;
    }

    /**
     * Also returns null without a context; otherwise returns NetUtil.saveCookies for the current
     * URL and the given cookie names.
     */
    public final CookieJar getCookiesFor(List<String> cookieNames) {
        Context context = this.context;
        return context != null ? NetUtil.saveCookies(context, this.url, cookieNames) : null;
    }

    /**
     * Throws instead of returning null. For example, requireContext("cookies") without a context
     * fails with "Using cookies requires a context".
     */
    public final Context requireContext(String useFor) throws Throwable {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(useFor, "useFor");
        Context context = this.context;
        if(context != null) {
           return context;
        } else {
            throw (Throwable)(new RuntimeException("Using " + useFor + " requires a context"));
        }
    }

    public final boolean isCacheUsed() {
        return this.useCache;
    }


    public HttpRequest2<?, TResult, TResultError> getHttp() {
        return (HttpRequest2<?, TResult, TResultError>)this.httpLazy$delegate.getValue();
    }
    public final Single<String> getBodyFuture() {
        return this.body;
    }
    public final ContentReader<TResult> getResultConverter() {
        return this.resultConverter;
    }
    public final TimedProgressReporter getListener() {
        return this.listener;
    }
    private HashMap<String, String> headers;

    public final void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public final HashMap<String, String> getHeaders() {
        return this.headers;
    }

    private kotlin.jvm.functions.Function1<? super HttpURLConnection, kotlin.Unit> connectionConfigurer;

    public final void setConnectionConfigurer(kotlin.jvm.functions.Function1<? super HttpURLConnection, kotlin.Unit> connectionConfigurer) {
        this.connectionConfigurer = connectionConfigurer;
    }

    /**
     * Casts away the wildcard so callers can invoke the function with an HttpURLConnection;
     * returns null when none is set.
     */
    public final kotlin.jvm.functions.Function1<HttpURLConnection, kotlin.Unit> getConnectionConfigurer() {
        return (kotlin.jvm.functions.Function1<HttpURLConnection, kotlin.Unit>) this.connectionConfigurer;
    }

    private boolean followRedirects;

    public final void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    public final boolean isFollowRedirects() {
        return this.followRedirects;
    }

    private boolean keepConnection;

    public final void setKeepConnection(boolean keepConnection) {
        this.keepConnection = keepConnection;
    }

    public final boolean isKeepConnection() {
        return this.keepConnection;
    }

    /**
     * No constructor sets this flag, so it starts false until setTrustAnyCertificate is called.
     */
    private boolean trustAnyCertificate;

    public final void setTrustAnyCertificate(boolean trustAnyCertificate) {
        this.trustAnyCertificate = trustAnyCertificate;
    }

    public final boolean isTrustAnyCertificate() {
        return this.trustAnyCertificate;
    }

    /**
     * Goes through getHttp, so a subclass override decides which executor runs.
     */
    public final Single<TResult> executeWith(HttpRequestListener listener) {
        return this.getHttp().doHttp(listener);
    }

    /**
     * Kotlin default-argument constructor: each set mask bit replaces its argument with a default.
     * The bits are 16 result, 32 body, 64 converter, 128 listener, 256 headers, 512 configurer,
     * 1024 followRedirects and 2048 keepConnection. With bit 64 the converter is created from
     * resultClass and the result, which is already null if bit 16 is set. For example, mask 3904
     * keeps result, body and listener and defaults the rest.
     */
    public HttpRequest(String url, String method, Class resultClass, Class errorClass, Object result, Single body, ContentReader resultConverter, TimedProgressReporter listener, HashMap headers, kotlin.jvm.functions.Function1 connectionConfigurer, boolean followRedirects, boolean keepConnection, int mask) {
        this(url, method, resultClass, errorClass, (TResult) ((mask & 16) != 0 ? null : result), (mask & 32) != 0 ? (Single)null : body, (mask & 64) != 0 ? TypeConverterFactoryKt.createConverter(resultClass, (mask & 16) != 0 ? null : result) : resultConverter, (mask & 128) != 0 ? (TimedProgressReporter)null : listener, (mask & 256) != 0 ? (HashMap)null : headers, (mask & 512) != 0 ? (kotlin.jvm.functions.Function1)null : connectionConfigurer, (mask & 1024) != 0 ? false : followRedirects, (mask & 2048) != 0 ? false : keepConnection);
    }
}
