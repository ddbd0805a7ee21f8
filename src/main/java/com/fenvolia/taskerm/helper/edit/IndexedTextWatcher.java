/*
 * Immutable pair of a field index and a TextWatcher, so a listener stays tied to the position of
 * the field it watches.
 */
package com.fenvolia.taskerm.helper.edit;

import android.text.TextWatcher;

public final class IndexedTextWatcher {
    private final int index;
    private final TextWatcher textWatcher;

    public IndexedTextWatcher(int index, TextWatcher textWatcher) {
        this.index = index;
        this.textWatcher = textWatcher;
    }

    public final int getIndex() {
        return index;
    }

    public final TextWatcher getTextWatcher() {
        return textWatcher;
    }
}
