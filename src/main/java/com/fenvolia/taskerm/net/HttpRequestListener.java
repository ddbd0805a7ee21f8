/*
 * Receives, one callback each, the status code, headers, content length and cookies of a response
 * as they become known.
 */
package com.fenvolia.taskerm.net;

import java.util.Map;

/**
 * Told what a request's response carried, as HttpRequest2 learns it.
 */
public interface HttpRequestListener {
    void onResponseCode(int code);

    void onHeaders(Map<String, String> headers);

    void onContentLength(Long contentLength);

    void onCookies(CookieJar cookies);
}
