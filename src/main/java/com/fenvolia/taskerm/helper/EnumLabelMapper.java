/*
 * Converts a FileEventType into a readable label by splitting its constant name from camel case
 * into words, for use as the label mapper in enum choice dialogs.
 */
package com.fenvolia.taskerm.helper;

import com.fenvolia.taskerm.util.FileEventType;
import com.fenvolia.taskerm.util.TextUtils2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class EnumLabelMapper extends Lambda implements Function1 {
    public static final EnumLabelMapper INSTANCE = new EnumLabelMapper();

    EnumLabelMapper() {
        super(1);
    }

    /**
     * Untyped entry point required by Function1; it casts, so any argument that is not a
     * FileEventType throws ClassCastException.
     */
    @Override
    public Object invoke(Object o) {
        return invoke((FileEventType) o);
    }

    public final String invoke(FileEventType it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return TextUtils2.camelCaseToWords(it.name());
    }
}
