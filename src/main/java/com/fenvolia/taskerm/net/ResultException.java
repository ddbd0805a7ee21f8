/*
 * Runtime exception that carries an error object and gets its message by applying getErrorMessage
 * to that error; getError returns the object to callers that catch it.
 */
package com.fenvolia.taskerm.net;

public final class ResultException  extends RuntimeException {

    private final Object error;

    public final Object getError() {
        return this.error;
    }

    public ResultException(Object error, kotlin.jvm.functions.Function1<Object, String> getErrorMessage) {
        super((String)getErrorMessage.invoke(error));
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)getErrorMessage, "getErrorMessage");
        this.error = error;
    }
}
