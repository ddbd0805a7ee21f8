/*
 * Holds the fields of an HTTP response action: the id of the request being answered, the status
 * code and headers as strings, a ResponseType for the body, an optional custom type, the body or a
 * file, a fileInline flag, a url and the output class HTTPResponseOutput. The fields carry no
 * InputOutputArg indices. The only derived value is the custom type, which defaults to plain text.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.net.mime.MimeType;

public final class HttpResponseParams {
    private String requestId;
    /**
     * The status code and headers are kept as raw strings, and this class neither parses nor
     * checks them.
     */
    private String statusCode;
    private String headers;
    private ResponseType bodyType;
    private String customType;
    private String body;
    private String file;
    /**
     * fileInline is a nullable Boolean, and no default is applied to it here.
     */
    private Boolean fileInline;
    private String url;
    private Class<HTTPResponseOutput> outputClass;

    public final String getRequestId() {
        return this.requestId;
    }

    public final void setRequestId(String str) {
        this.requestId = str;
    }

    public final String getStatusCode() {
        return this.statusCode;
    }

    public final void setStatusCode(String str) {
        this.statusCode = str;
    }

    public final String getHeaders() {
        return this.headers;
    }

    public final void setHeaders(String str) {
        this.headers = str;
    }

    public final ResponseType getBodyType() {
        return this.bodyType;
    }

    public final void setBodyType(ResponseType responseType) {
        this.bodyType = responseType;
    }

    public final String getCustomType() {
        return this.customType;
    }

    public final void setCustomType(String str) {
        this.customType = str;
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

    public final Boolean getFileInline() {
        return this.fileInline;
    }

    public final void setFileInline(Boolean bool) {
        this.fileInline = bool;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String str) {
        this.url = str;
    }

    public final Class<HTTPResponseOutput> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<HTTPResponseOutput> cls) {
        this.outputClass = cls;
    }

    /**
     * A null customType falls back to the MIME type string of MimeType.PlainText. A set value,
     * even an empty one, is returned unchanged.
     */
    public final String getCustomTypeNotNull() {
        return this.customType != null ? this.customType : MimeType.PlainText.getMimeType();
    }

    public HttpResponseParams(String requestId, String statusCode, String headers, ResponseType bodyType,
            String customType, String body, String file, Boolean fileInline, String url,
            Class<HTTPResponseOutput> outputClass) {
        this.requestId = requestId;
        this.statusCode = statusCode;
        this.headers = headers;
        this.bodyType = bodyType;
        this.customType = customType;
        this.body = body;
        this.file = file;
        this.fileInline = fileInline;
        this.url = url;
        this.outputClass = outputClass;
    }

    /**
     * All fields start null except outputClass, which is preset to HTTPResponseOutput.class.
     */
    public HttpResponseParams() {
        this(null, null, null, null, null, null, null, null, null, HTTPResponseOutput.class);
    }
}
