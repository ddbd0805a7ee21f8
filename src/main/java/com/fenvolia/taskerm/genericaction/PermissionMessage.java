/*
 * Supplies, lazily as a Kotlin Function0, the fixed error text used when write-settings permission
 * is missing; MESSAGE is the shared instance.
 */
package com.fenvolia.taskerm.genericaction;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PermissionMessage extends Lambda implements Function0 {
    public static final PermissionMessage MESSAGE = new PermissionMessage();

    PermissionMessage() {
        super(0);
    }

    public final String getMessage() {
        return "need write settings permissions";
    }

    @Override
    public Object invoke() {
        return getMessage();
    }
}
