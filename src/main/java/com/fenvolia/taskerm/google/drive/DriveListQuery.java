package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.Intrinsics;

/**
 * Pairs what to list with what to find. Both are required to be non-null.
 */
public final class DriveListQuery {
    private final DriveListFind listFind;
    private final DriveListType listType;

    public DriveListQuery(DriveListType listType, DriveListFind listFind) {
        Intrinsics.checkParameterIsNotNull(listType, "listType");
        Intrinsics.checkParameterIsNotNull(listFind, "listFind");
        this.listType = listType;
        this.listFind = listFind;
    }

    public final DriveListFind getListFind() {
        return this.listFind;
    }

    public final DriveListType getListType() {
        return this.listType;
    }
}
