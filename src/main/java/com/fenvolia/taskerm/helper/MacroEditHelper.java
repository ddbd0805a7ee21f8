/*
 * Ties PermissionActivityHelper to the MacroEdit activity; the superclass receives the activity
 * before this constructor's null check runs.
 */
package com.fenvolia.taskerm.helper;

import net.ixletro.android.taskerm.MacroEdit;

public final class MacroEditHelper extends PermissionActivityHelper<MacroEdit> {
    public MacroEditHelper(MacroEdit macroEdit) {
        super(macroEdit);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(macroEdit, "activity");
    }
}
