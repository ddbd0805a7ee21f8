/*
 * Lists four dialog input kinds, each pairing a string resource for its label with a type code
 * from 1 to 4, both read through InputTypeInfo.
 */
package com.fenvolia.taskerm.dialog;

import net.ixletro.android.taskerm.R;

public enum InputType implements InputTypeInfo {
    Text(R.string.pl_text, 1),
    Number(R.string.pl_number, 2),
    PhoneNumber(R.string.pl_phone_number, 3),
    DateTime(R.string.pl_date_time, 4);

    private final int textResId;
    private final int typeCode;

    @Override
    public int getTextResId() {
        return this.textResId;
    }

    @Override
    public int getTypeCode() {
        return this.typeCode;
    }

    InputType(int textResId, int typeCode) {
        this.textResId = textResId;
        this.typeCode = typeCode;
    }
}
