/*
 * Bundles a GoogleDriveRequest with the class to parse a result into, a content name and an
 * optional ready-made result. The query, result class and content name must be non-null, while
 * result may be null.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DriveRequest<TResult> {
    private final GoogleDriveRequest queryInfo;
    private final Class<TResult> resultClass;
    private final String contentName;
    private final TResult result;

    public DriveRequest(GoogleDriveRequest queryInfo, Class<TResult> resultClass, String contentName, TResult result) {
        Intrinsics.checkParameterIsNotNull(queryInfo, "queryInfo");
        Intrinsics.checkParameterIsNotNull(resultClass, "resultClass");
        Intrinsics.checkParameterIsNotNull(contentName, "contenName");
        this.queryInfo = queryInfo;
        this.resultClass = resultClass;
        this.contentName = contentName;
        this.result = result;
    }

    // Default-argument bridge: content name defaults to the query's text, result to null
    public DriveRequest(GoogleDriveRequest queryInfo, Class resultClass, String contentName, Object result, int mask, DefaultConstructorMarker marker) {
        // Mask 12 sets bits 4 and 8. For a PathQuery with path a/b.txt, contentName becomes
        // a/b.txt and result becomes null, because each query's toString returns its name or path.
        this(queryInfo, resultClass, (mask & 4) != 0 ? queryInfo.toString() : contentName, (TResult) ((mask & 8) != 0 ? null : result));
    }

    public final String getContentName() {
        return this.contentName;
    }

    public final GoogleDriveRequest getQueryInfo() {
        return this.queryInfo;
    }

    public final Class<TResult> getResultClass() {
        return this.resultClass;
    }

    public final TResult getResult() {
        return this.result;
    }
}
