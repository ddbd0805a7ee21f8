/*
 * Unchecked exception for a query that found nothing; its message is the query text followed by a
 * fixed phrase, and the query is also kept in a private field.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.Intrinsics;

public final class NoDriveResultsException extends RuntimeException {
    private final String query;

    public NoDriveResultsException(String query) {
        super(query + " didn't have any results");
        Intrinsics.checkNotNullParameter(query, "query");
        this.query = query;
    }
}
