/*
 * Event item for VersionedEntity under the type tag "event"; its code is the value
 * EventSpecs.getPriority returns for the item id, stored unboxed.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;

import net.ixletro.android.taskerm.EventSpecs;

public final class EventEntity extends VersionedEntity {

    @Override
    public Integer getCode() {
        return this.eventCode;
    }

    private final int eventCode;

    public EventEntity(Context context, int itemId, TaskerVersion versions) {
        super(context, itemId, versions, "event");
        this.eventCode = EventSpecs.getPriority(itemId);
    }
}
