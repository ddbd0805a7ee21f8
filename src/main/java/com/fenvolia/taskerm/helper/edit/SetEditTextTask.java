/*
 * Main-thread step of the NFC read: it puts the mapped text into the EditText chosen by the
 * reading task's array and index.
 */
package com.fenvolia.taskerm.helper.edit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SetEditTextTask extends Lambda implements Function0 {
    final String text;
    final NfcTagReadTask task;

    @Override
    public Object invoke() {
        setText();
        return Unit.INSTANCE;
    }

    public final void setText() {
        // An index outside the array throws here; the event helper passes only 0 or 1.
        this.task.texts[this.task.index].setText((CharSequence) this.text);
    }

    SetEditTextTask(String text, NfcTagReadTask task) {
        super(0);
        this.text = text;
        this.task = task;
    }
}
