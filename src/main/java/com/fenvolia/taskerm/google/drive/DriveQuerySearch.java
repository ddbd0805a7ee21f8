/*
 * Search target holding a query string and the DriveFileMode to run it in; both must be non-null
 * and cannot change after construction.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.Intrinsics;

public final class DriveQuerySearch extends DriveSearchTarget {
    private final String query;
    private final DriveFileMode spaces;

    public DriveQuerySearch(String query, DriveFileMode spaces) {
        super(null);
        Intrinsics.checkNotNullParameter(query, "query");
        Intrinsics.checkNotNullParameter(spaces, "spaces");
        this.query = query;
        this.spaces = spaces;
    }

    @Override
    public DriveFileMode getSpaces() {
        return this.spaces;
    }

    public final String getQuery() {
        return this.query;
    }
}
