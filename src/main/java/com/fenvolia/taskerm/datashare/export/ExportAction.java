/*
 * Holds the text of one export option, the callback it runs, and an optional callback for
 * dismissal. onDismiss is null when it is not supplied.
 */
package com.fenvolia.taskerm.datashare.export;

import kotlin.Unit;

final class ExportAction {
    private final String text;
    private final kotlin.jvm.functions.Function0<Unit> action;
    private final kotlin.jvm.functions.Function0<Unit> onDismiss;

    public ExportAction(String text, kotlin.jvm.functions.Function0<Unit> action, kotlin.jvm.functions.Function0<Unit> onDismiss) {
        this.text = text;
        this.action = action;
        this.onDismiss = onDismiss;
    }

    public final String getText() {
        return text;
    }

    public final kotlin.jvm.functions.Function0<Unit> getAction() {
        return action;
    }

    // Bit 4 of mask means onDismiss was left out.
    public ExportAction(String text, kotlin.jvm.functions.Function0 action, kotlin.jvm.functions.Function0 onDismiss, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Any mask without that bit passes onDismiss through. For example, mask 4 gives null and
        // mask 0 keeps the given callback, and the marker argument is ignored.
        this(text, action, (mask & 4) != 0 ? null : onDismiss);
    }

    public ExportAction(String text, kotlin.jvm.functions.Function0<Unit> action) {
        // Goes through the mask constructor with 4, so onDismiss always ends up null here.
        this(text, action, null, 4, null);
    }

    public final kotlin.jvm.functions.Function0<Unit> getOnDismiss() {
        return onDismiss;
    }
}
