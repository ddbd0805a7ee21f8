/*
 * Represents an action item for VersionedEntity under the type tag "action", and reports as its
 * code the value ActionInfoUtil.getCode returns for the item id.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;

import net.ixletro.android.taskerm.ActionInfoUtil;

public final class ActionEntity extends VersionedEntity {

    @Override
    public Integer getCode() {
        return this.actionCode;
    }

    private final Integer actionCode;

    public ActionEntity(Context context, int itemId, TaskerVersion versions) {
        super(context, itemId, versions, "action");
        this.actionCode = ActionInfoUtil.getCode(itemId);
    }
}
