/*
 * Wraps a DialogResponse as a message that also carries a typed value and optional integer flags.
 * The mask constructor nulls value when bit 2 is set and flags when bit 4 is set. The no-argument
 * form passes mask 6 and a DialogResponse built from 1, its second argument defaulted, so both
 * extras end up null.
 */
package com.fenvolia.taskerm.dialog;

import kotlin.jvm.internal.Intrinsics;

public class TypedMessage<T> extends MessageHolder<DialogResponse> {
    private final T value;
    private final Integer flags;

    public TypedMessage(DialogResponse dialogResponse, T value, Integer flags) {
        super((DialogMessage) dialogResponse, null);
        Intrinsics.checkNotNullParameter(dialogResponse, "message");
        this.value = value;
        this.flags = flags;
    }

    public final T getValue() {
        return this.value;
    }

    public final Integer getFlags() {
        return this.flags;
    }

    public TypedMessage(DialogResponse dialogResponse, Object value, Integer flags, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(dialogResponse, (T) ((mask & 2) != 0 ? null : value), (mask & 4) != 0 ? (Integer) null : flags);
    }

    public TypedMessage() {
        this(new DialogResponse(Integer.valueOf(1), null, 2, null), null, null, 6, null);
    }
}
