/*
 * Pairs a DriveItemsFilter with a DriveSearchTarget. Both must be non-null at construction and
 * cannot change afterwards.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.Intrinsics;

public final class DriveListQuery {
    private final DriveSearchTarget listFind;
    private final DriveItemsFilter listType;

    /**
     * The parameters come in type-then-target order, the reverse of the field declarations, so
     * check the order when calling.
     */
    public DriveListQuery(DriveItemsFilter listType, DriveSearchTarget listFind) {
        Intrinsics.checkParameterIsNotNull(listType, "listType");
        Intrinsics.checkParameterIsNotNull(listFind, "listFind");
        this.listType = listType;
        this.listFind = listFind;
    }

    public final DriveSearchTarget getListFind() {
        return this.listFind;
    }

    public final DriveItemsFilter getListType() {
        return this.listType;
    }
}
