package com.fenvolia.taskerm.genericaction;

import b.f.b.l;

/**
 * Lazily supplies the error text used when do-not-disturb access is still missing.
 */
final class DoNotDisturbMessage extends l implements b.f.a.a_2 {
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
