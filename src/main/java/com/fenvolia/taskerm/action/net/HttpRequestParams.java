/*
 * Holds the settings of an HTTP request action and derives the values the request needs from them.
 * Most fields are nullable strings, Booleans or an Integer, returned as stored. getTimeoutMs turns
 * the seconds into milliseconds once, through a lazily built TimeoutMsProvider.
 * getUrlWithQueryParameters joins the url with the parsed query parameters, and getRealBody and
 * getRealFile hand out body and file only when HttpUtil.hasRequestBody accepts the method.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.util.HashMap;

public final class HttpRequestParams {
    @InputOutputArg(getIndex = 1)
    private HttpMethod method;
    @InputOutputArg(getIndex = 2)
    private String url;
    @InputOutputArg(getIndex = 3)
    private String headers;
    @InputOutputArg(getIndex = 4)
    private String queryParameters;
    @InputOutputArg(getIndex = 5)
    private String body;
    @InputOutputArg(getIndex = 6)
    private String file;
    @InputOutputArg(getIndex = 7)
    private String fileOutput;
    @InputOutputArg(getIndex = 8)
    private Integer timeoutSeconds;
    @InputOutputArg(getIndex = 9)
    private Boolean trustAnyCertificate;
    @InputOutputArg(getIndex = 10)
    private Boolean followRedirects;
    @InputOutputArg(getIndex = 11)
    private Boolean useCookies;
    /**
     * The output sink takes annotation index 0, and the eleven inputs follow at 1 to 11 in field
     * order.
     */
    @InputOutputArg(getIndex = 0)
    private InputOutputSink outputClass;
    // Computed once, on first access
    private final kotlin.Lazy timeoutMsLazy = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) new TimeoutMsProvider());

    /**
     * Declared as an inner class so that it can read getTimeoutSeconds of its enclosing instance.
     * invoke treats null as 30 seconds and returns a boxed Long, for example 30000 by default or
     * 5000 for a timeout of 5.
     */
    private final class TimeoutMsProvider extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
        TimeoutMsProvider() {
            super(0);
        }

        @Override
        public Object invoke() {
            Integer timeoutSeconds = getTimeoutSeconds();
            return (timeoutSeconds != null ? timeoutSeconds.intValue() : 30) * 1000L;
        }
    }

    public final HttpMethod getMethod() {
        return this.method;
    }

    public final void setMethod(HttpMethod httpMethod) {
        this.method = httpMethod;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String str) {
        this.url = str;
    }

    public final String getHeaders() {
        return this.headers;
    }

    public final void setHeaders(String str) {
        this.headers = str;
    }

    public final String getQueryParameters() {
        return this.queryParameters;
    }

    public final void setQueryParameters(String str) {
        this.queryParameters = str;
    }

    public final String getBody() {
        return this.body;
    }

    public final void setBody(String str) {
        this.body = str;
    }

    public final String getFile() {
        return this.file;
    }

    public final void setFile(String str) {
        this.file = str;
    }

    public final String getFileOutput() {
        return this.fileOutput;
    }

    public final void setFileOutput(String str) {
        this.fileOutput = str;
    }

    public final Integer getTimeoutSeconds() {
        return this.timeoutSeconds;
    }

    /**
     * The lazy timeout is fixed by the first getTimeoutMs call, so setting the timeout after that
     * call does not change what getTimeoutMs returns.
     */
    public final void setTimeoutSeconds(Integer num) {
        this.timeoutSeconds = num;
    }

    public final Boolean getTrustAnyCertificate() {
        return this.trustAnyCertificate;
    }

    public final void setTrustAnyCertificate(Boolean bool) {
        this.trustAnyCertificate = bool;
    }

    public final Boolean getFollowRedirects() {
        return this.followRedirects;
    }

    public final void setFollowRedirects(Boolean bool) {
        this.followRedirects = bool;
    }

    public final Boolean getUseCookies() {
        return this.useCookies;
    }

    public final void setUseCookies(Boolean bool) {
        this.useCookies = bool;
    }

    public final InputOutputSink getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(InputOutputSink inputOutputSink) {
        this.outputClass = inputOutputSink;
    }

    /**
     * Unboxes the cached value of timeoutMsLazy, and the first call runs TimeoutMsProvider.
     */
    public final long getTimeoutMs() {
        return ((Number) this.timeoutMsLazy.getValue()).longValue();
    }

    /**
     * Parses queryParameters through HttpUtil.parseHeaders into a map, then turns the map into a
     * query string with TaskerExtensions.getQueryString. If queryParameters is null or either step
     * yields null, url is returned as stored, and that url may itself be null. Otherwise the query
     * string is appended after a question mark, so a url of host/path with a query string of a=1
     * becomes host/path?a=1.
     */
    public final String getUrlWithQueryParameters() {
        HashMap<String, String> parsedParameters;
        String str = this.url;
        String str2 = this.queryParameters;
        if (!(str2 == null || (parsedParameters = HttpUtil.parseHeaders(str2)) == null)) {
            String queryString = TaskerExtensions.getQueryString(parsedParameters);
            if (queryString != null) {
                return this.url + "?" + queryString;
            }
        }
        return str;
    }

    /**
     * Returns body only for methods that HttpUtil.hasRequestBody accepts, and null otherwise. A
     * body stored with a method that takes none is therefore dropped.
     */
    public final String getRealBody() {
        if (HttpUtil.hasRequestBody(this.method)) {
            return this.body;
        }
        return null;
    }

    /**
     * Applies the same rule as getRealBody to the file path.
     */
    public final String getRealFile() {
        if (HttpUtil.hasRequestBody(this.method)) {
            return this.file;
        }
        return null;
    }

    public HttpRequestParams(HttpMethod method, String url, String headers, String queryParameters, String body,
            String file, String fileOutput, Integer timeoutSeconds, Boolean trustAnyCertificate,
            Boolean followRedirects, Boolean useCookies, InputOutputSink outputClass) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.queryParameters = queryParameters;
        this.body = body;
        this.file = file;
        this.fileOutput = fileOutput;
        this.timeoutSeconds = timeoutSeconds;
        this.trustAnyCertificate = trustAnyCertificate;
        this.followRedirects = followRedirects;
        this.useCookies = useCookies;
        this.outputClass = outputClass;
    }

    /**
     * Every input starts null, and only the output sink gets a fresh instance.
     */
    public HttpRequestParams() {
        this(null, null, null, null, null, null, null, null, null, null, null, new InputOutputSink());
    }
}
