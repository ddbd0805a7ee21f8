/*
 * Dialog result with its own numbering, OK 3, cancel 4 and neutral 5, used by the inherited
 * predicates, plus text and an index read from the bundle once at construction.
 */
package com.fenvolia.taskerm.dialog;

import android.os.Bundle;
import android.os.Message;

public final class DialogResponse extends DialogMessage {
    private final boolean cancelPressed;
    private final String text;
    private final Integer index;
    private final boolean okPressed;

    public final boolean getOkPressed() {
        return this.okPressed;
    }

    public final boolean getCancelPressed() {
        return this.cancelPressed;
    }

    public final Integer getIndex() {
        return this.index;
    }

    public DialogResponse(Integer num, Bundle bundle) {
        super(num, bundle);
        // These flags test codes 1 and 2 directly rather than the overridden codes, so code 3
        // makes isOk() true but leaves okPressed false.
        this.okPressed = num != null && num.intValue() == 1;
        this.cancelPressed = num != null && num.intValue() == 2;
        this.text = bundle != null ? bundle.getString("text") : null;
        // Bundle.getInt yields 0 for a missing key, so any non-null bundle gives a non-null index.
        this.index = bundle != null ? Integer.valueOf(bundle.getInt("index")) : null;
    }

    public DialogResponse(Integer num, Bundle bundle, int i, kotlin.jvm.internal.DefaultConstructorMarker dcm) {
        this(((i & 1) != 0) ? null : num, ((i & 2) != 0) ? null : bundle);
    }

    @Override
    protected int cancelCode() {
        return 4;
    }

    @Override
    protected int neutralCode() {
        return 5;
    }

    @Override
    protected int okCode() {
        return 3;
    }

    public DialogResponse() {
        // Mask 3 leaves both code and bundle null, so both flags are false and text and index are
        // null.
        this(null, null, 3, null);
    }

    public DialogResponse(Message message) {
        this(message.what, message.getData());
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(message, "message");
    }
}
