/*
 * Seven text input options, each a label resource plus a type code.
 */
package com.fenvolia.taskerm.dialog;

import net.ixletro.android.taskerm.R;

public enum TextFlagVariant implements InputTypeInfo {
    /**
     * Every code is a different single bit (2^16, 2^15, 2^12, 2^14, 2^13, 2^19 and 2^17), so any
     * set of these options OR-s into one int without overlap.
     */
    AutoComplete(R.string.pl_auto_complete, 65536),
    AutoCorrect(R.string.pl_auto_correct, 32768),
    CapsCharacters(R.string.pl_caps_text, 4096),
    CapsSentences(R.string.pl_caps_sentences, 16384),
    CapsWords(R.string.pl_caps_words, 8192),
    NoSuggestions(R.string.pl_no_suggestions, 524288),
    Multiline(R.string.pl_multiline, 131072);

    private final int flagValue;

    private final int labelRes;

    @Override
    public int getTypeCode() {
        return this.flagValue;
    }

    @Override
    public int getTextResId() {
        return this.labelRes;
    }

    private TextFlagVariant(final int labelRes, final int flagValue) {
        this.labelRes = labelRes;
        this.flagValue = flagValue;
    }
}
