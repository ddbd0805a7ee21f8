package com.fenvolia.taskerm.net;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Collects a response's details while the request executes, so they are there even when it fails.
 */
public final class ResponseInfo implements HttpRequestListener, HttpOutput {
    private Integer code;
    private Map<String, String> headers;
    private Long contentLength;
    private CookieJar cookies;

    public ResponseInfo(Integer code, Map<String, String> headers, Long contentLength, CookieJar cookies) {
        this.code = code;
        this.headers = headers;
        this.contentLength = contentLength;
        this.cookies = cookies;
    }

    // Bits 1, 2, 4 and 8 of mask leave code, headers, contentLength and cookies unset (null)
    public ResponseInfo(Integer code, Map<String, String> headers, Long contentLength, CookieJar cookies, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : code, (mask & 2) != 0 ? null : headers, (mask & 4) != 0 ? null : contentLength, (mask & 8) != 0 ? null : cookies);
    }

    @Override
    public Integer getCode() {
        return this.code;
    }

    @Override
    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public Long getContentLength() {
        return this.contentLength;
    }

    public void setContentLength(Long contentLength) {
        this.contentLength = contentLength;
    }

    @Override
    public Long getLength() {
        return this.contentLength;
    }

    @Override
    public CookieJar getCookies() {
        return this.cookies;
    }

    @Override
    public void onResponseCode(int code) {
        this.code = code;
    }

    @Override
    public void onHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public void onContentLength(Long contentLength) {
        this.contentLength = contentLength;
    }

    @Override
    public void onCookies(CookieJar cookies) {
        this.cookies = cookies;
    }
}
