/*
 * Contract for an input kind: a label string resource and a numeric type code.
 */
package com.fenvolia.taskerm.dialog;

interface InputTypeInfo {
    int getTextResId();

    int getTypeCode();
}
