/*
 * Two number input choices, each pairing a label resource with a type code.
 */
package com.fenvolia.taskerm.dialog;

import net.ixletro.android.taskerm.R;

public enum NumberVariant implements InputTypeInfo {
    /**
     * 8192 and 4096 are distinct single bits, so both fit in one int when OR-ed and each can be
     * tested apart.
     */
    Decimal(R.string.pl_decimal, 8192),
    Signed(R.string.pl_signed, 4096);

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

    private NumberVariant(final int labelRes, final int flagValue) {
        this.labelRes = labelRes;
        this.flagValue = flagValue;
    }


}
