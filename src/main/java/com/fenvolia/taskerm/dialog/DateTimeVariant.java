/*
 * Three date and time input choices, each pairing a label resource with the type code that
 * getTypeCode returns.
 */
package com.fenvolia.taskerm.dialog;

import net.ixletro.android.taskerm.R;

public enum DateTimeVariant implements InputTypeInfo {
    Normal(R.string.ml_format_normal, 0),
    /**
     * Code 16 also appears in PasswordVariant.Password and TextVariant.Uri, so a code alone does
     * not show which enum it came from.
     */
    Date(R.string.pl_date, 16),
    Time(R.string.word_time, 32);

    private final int flagValue;
    private final int labelRes;

    private DateTimeVariant(final int labelRes, final int flagValue) {
        this.labelRes = labelRes;
        this.flagValue = flagValue;
    }

    @Override
    public int getTypeCode() {
        return this.flagValue;
    }

    @Override
    public int getTextResId() {
        return this.labelRes;
    }


}
