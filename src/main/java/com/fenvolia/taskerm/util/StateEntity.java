/*
 * State item for VersionedEntity under the type tag "state"; its code is the value
 * StateNames.getCode returns for the item id.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;

import net.ixletro.android.taskerm.StateNames;

public final class StateEntity extends VersionedEntity {

    @Override
    public Integer getCode() {
        return this.statusCode;
    }

    private final int statusCode;

    public StateEntity(Context context, int itemId, TaskerVersion versions) {
        super(context, itemId, versions, "state");
        this.statusCode = StateNames.getCode(itemId);
    }
}
