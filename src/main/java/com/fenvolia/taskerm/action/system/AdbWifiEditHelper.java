/*
 * Binds the generic action editor to AdbWifiArgs.
 */
package com.fenvolia.taskerm.action.system;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;

import net.ixletro.android.taskerm.ActionEdit;

/**
 * Editor for the ADB Wifi action's input, with no behaviour of its own added to the base.
 */
public final class AdbWifiEditHelper extends ActionEditBase<AdbWifiArgs> {
        public AdbWifiEditHelper(ActionEdit actionEdit, ActionBase<AdbWifiArgs, ?, ?> actionBase) {
            super(actionEdit, actionBase);
            // Java puts super first, so these checks run after the base constructor has received
            // the arguments; a null then throws with the parameter's name.
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actionEdit, "actionEdit");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actionBase, "actionBase");
        }
}
