/*
 * Kotlin zero-argument lambda, kept as the singleton INSTANCE, that gives the fixed error text for
 * missing overlay permissions; invoke returns getMessage().
 */
package com.fenvolia.taskerm.genericaction;

import kotlin.jvm.internal.Lambda;

final class OverlayPermissionMessage extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final OverlayPermissionMessage INSTANCE = new OverlayPermissionMessage();

    @Override
    public Object invoke() {
        return getMessage();
    }

    public final String getMessage() {
        return "need overlay permissions";
    }

    OverlayPermissionMessage() {
        super(0);
    }
}
