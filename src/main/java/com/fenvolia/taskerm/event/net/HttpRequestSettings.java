/*
 * Mutable settings for an HTTP request event: port, method, path, quick response, timeout and an
 * output sink. Every field is nullable and has no validation, so callers must handle null ports
 * and timeouts.
 */
package com.fenvolia.taskerm.event.net;

import com.fenvolia.taskerm.inputoutput.InputOutputSink;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HttpRequestSettings {
    private Integer port;
    private String method;
    private String path;
    private String quickResponse;
    private Integer timeout;
    /**
     * Named outputClass, but it holds an InputOutputSink instance, not a Class.
     */
    private InputOutputSink outputClass;

    public final Integer getPort() {
        return this.port;
    }

    public final void setPort(Integer num) {
        this.port = num;
    }

    public final String getMethod() {
        return this.method;
    }

    public final void setMethod(String str) {
        this.method = str;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String str) {
        this.path = str;
    }

    public final String getQuickResponse() {
        return this.quickResponse;
    }

    public final void setQuickResponse(String str) {
        this.quickResponse = str;
    }

    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer num) {
        this.timeout = num;
    }

    public final InputOutputSink getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(InputOutputSink outputSink) {
        this.outputClass = outputSink;
    }

    public HttpRequestSettings(Integer num, String str, String str2, String str3, Integer num2, InputOutputSink outputSink) {
        this.port = num;
        this.method = str;
        this.path = str2;
        this.quickResponse = str3;
        this.timeout = num2;
        this.outputClass = outputSink;
    }

    public /* synthetic */ HttpRequestSettings(Integer num, String str, String str2, String str3, Integer num2, InputOutputSink outputSink, int i, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4, 8, 16 and 32 map to the six arguments in order. Set bits give null, except
        // bit 32, which creates a new InputOutputSink. For example, i = 32 keeps the first five
        // arguments and supplies a fresh sink.
        this((i & 1) != 0 ? null : num, (i & 2) != 0 ? null : str, (i & 4) != 0 ? null : str2, (i & 8) != 0 ? null : str3, (i & 16) != 0 ? null : num2, (i & 32) != 0 ? new InputOutputSink() : outputSink);
    }

    public HttpRequestSettings() {
        // Mask 63 sets all six bits, so the explicit null sink is replaced by a new
        // InputOutputSink.
        this(null, null, null, null, null, null, 63, null);
    }
}
