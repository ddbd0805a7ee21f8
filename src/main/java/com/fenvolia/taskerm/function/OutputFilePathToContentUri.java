/*
 * Result holding the content URI string, published as the content_uri variable; the URI must not
 * be null.
 */
package com.fenvolia.taskerm.function;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

public final class OutputFilePathToContentUri {
    private final String uri;

    public OutputFilePathToContentUri(String uri) {
        Intrinsics.checkParameterIsNotNull(uri, "uri");
        this.uri = uri;
    }

    @TaskerOutputVariable(labelResId = 2131168491, name = "content_uri")
    public final String getUri() {
        return uri;
    }
}
