/*
 * Immutable response holding the id of a deleted share, stored unchecked so it may be null.
 */
package com.fenvolia.taskerservercommon.response;

public final class ResponseDeleteDataShare {
    private final String deletedId;

    public ResponseDeleteDataShare(String deletedId) {
        this.deletedId = deletedId;
    }

    public final String getDeletedId() {
        return this.deletedId;
    }
}
