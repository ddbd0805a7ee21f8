/*
 * Resolves string resources against the generic action's activity through getFormattedString, with
 * no format arguments. The biometric callbacks and the cancel listener use it for their cancelled
 * and unknown messages.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;

import com.fenvolia.taskerm.genericaction.ActivityGenericAction;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class StringResolver extends Lambda implements Function1 {
    final ActivityGenericAction action;

    public final String getString(int stringResId) {
        return TaskerExtensions.getFormattedString(stringResId, (Context) action, new Object[0]);
    }

    @Override
    public Object invoke(Object o) {
        // The Function1 form accepts any Number and uses its int value as the resource id.
        return getString(((Number) o).intValue());
    }

    StringResolver(ActivityGenericAction action) {
        super(1);
        this.action = action;
    }
}
