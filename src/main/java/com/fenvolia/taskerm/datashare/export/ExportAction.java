package com.fenvolia.taskerm.datashare.export;

import b.o;

/**
 * A labelled choice with its action and an optional callback run on dismiss.
 */
final class ExportAction {
    private final String text;
    private final b.f.a.a_2<o> action;
    private final b.f.a.a_2<o> onDismiss;

    public ExportAction(String text, b.f.a.a_2<o> action, b.f.a.a_2<o> onDismiss) {
        this.text = text;
        this.action = action;
        this.onDismiss = onDismiss;
    }

    public final String getText() {
        return text;
    }

    public final b.f.a.a_2<o> getAction() {
        return action;
    }

    // Bit 4 of mask means onDismiss was left out.
    public ExportAction(String text, b.f.a.a_2 action, b.f.a.a_2 onDismiss, int mask, b.f.b.g marker) {
        this(text, action, (mask & 4) != 0 ? null : onDismiss);
    }

    public final b.f.a.a_2<o> getOnDismiss() {
        return onDismiss;
    }
}
