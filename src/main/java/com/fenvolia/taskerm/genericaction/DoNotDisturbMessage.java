/*
 * Kotlin zero-argument lambda, shared as the singleton INSTANCE, that yields the fixed text used
 * when do-not-disturb access is missing; invoke just returns getMessage().
 */
package com.fenvolia.taskerm.genericaction;

import kotlin.jvm.internal.Lambda;

final class DoNotDisturbMessage extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final DoNotDisturbMessage INSTANCE = new DoNotDisturbMessage();

    @Override
    public Object invoke() {
        return getMessage();
    }

    public final String getMessage() {
        return "need do not disturb access";
    }

    DoNotDisturbMessage() {
        super(0);
    }
}
