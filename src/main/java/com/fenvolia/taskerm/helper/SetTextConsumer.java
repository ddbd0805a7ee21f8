/*
 * Rx consumer that writes each received string into one EditText picked from an array by a fixed
 * index.
 */
package com.fenvolia.taskerm.helper;

import android.widget.EditText;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class SetTextConsumer<T> implements Consumer<String> {
    SetTextConsumer(EditText[] editTextArr, int index) {
        this.texts = editTextArr;
        this.index = index;
    }

    @Override
    public final void accept(String it) {
        applyText(it);
    }

    /**
     * A null string fails the parameter check before any text is set.
     */
    public final void applyText(String it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        this.texts[this.index].setText((CharSequence) it);
    }

    final int index;
    final EditText[] texts;
}
