/*
 * Immutable snapshot of one received HTTP request, published as output variables under the
 * http_request prefix. Each annotated getter declares a variable name and label resource. The
 * constructor requires requestId, method and headers to be non-null. Body, path and the file and
 * multipart arrays may be null.
 */
package com.fenvolia.taskerm.event.net;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.R;

@TaskerOutputObject(varPrefix = "http_request")
public final class OutputHttpRequest {

    private final String requestId;
    private final int port;
    private final String method;
    private final String body;
    private final String[] file;
    private final String[] multipartNames;
    private final String[] multipartTypes;
    private final String[] multipartValues;
    private final String path;
    private final String[] headers;

    public OutputHttpRequest(String requestId, int port, String method, String body, String[] file, String[] multipartNames, String[] multipartTypes, String[] multipartValues, String path, String[] headers) {
        // These Kotlin intrinsics throw before any field is assigned, so a null id, method or
        // headers array never produces a partly built object.
        Intrinsics.checkParameterIsNotNull(requestId, "requestId");
        Intrinsics.checkParameterIsNotNull(method, "method");
        Intrinsics.checkParameterIsNotNull(headers, "headers");
        this.requestId = requestId;
        this.port = port;
        this.method = method;
        // body, path, file and the three multipart arrays are stored without null checks.
        this.body = body;
        this.file = file;
        this.multipartNames = multipartNames;
        this.multipartTypes = multipartTypes;
        this.multipartValues = multipartValues;
        this.path = path;
        this.headers = headers;
    }

    @TaskerOutputVariable(labelResId = R.string.id, name = "id")
    public final String getRequestId() {
        return requestId;
    }

    @TaskerOutputVariable(labelResId = R.string.port, name = "port")
    public final int getPort() {
        return port;
    }

    @TaskerOutputVariable(labelResId = R.string.method, name = "method")
    public final String getMethod() {
        return method;
    }

    @TaskerOutputVariable(labelResId = R.string.body, name = "body")
    public final String getBody() {
        return body;
    }

    @TaskerOutputVariable(labelResId = R.string.file, name = "files")
    public final String[] getFile() {
        // Returned as stored, so callers and this object share the same array; the variable is
        // exposed as "files", not "file".
        return file;
    }

    @TaskerOutputVariable(labelResId = R.string.file, name = "multipart_names")
    public final String[] getMultipartNames() {
        return multipartNames;
    }

    @TaskerOutputVariable(labelResId = R.string.file, name = "multipart_types")
    public final String[] getMultipartTypes() {
        return multipartTypes;
    }

    @TaskerOutputVariable(labelResId = R.string.file, name = "multipart_values")
    public final String[] getMultipartValues() {
        return multipartValues;
    }

    @TaskerOutputVariable(labelResId = R.string.path, name = "path")
    public final String getPath() {
        return path;
    }

    @TaskerOutputVariable(labelResId = R.string.headers, name = "headers")
    public final String[] getHeaders() {
        // Headers are guaranteed non-null by the constructor check, but the array may still be
        // empty.
        return headers;
    }
}
