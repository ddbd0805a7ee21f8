/*
 * Adapts a setting key into a call to the action's getSecureSetting, with the ActionEdit serving
 * as the Context. invoke casts its argument to String, so any other type fails with
 * ClassCastException, and a null key fails the check in lookup.
 */
package com.fenvolia.taskerm.action.settings;

import android.content.Context;

import com.fenvolia.taskerm.securesettings.SettingValue;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.ActionEdit;

final class SecureSettingsLookup extends Lambda implements Function1 {
    final SecureSettingsActionBase actionBase;
    final ActionEdit actionEdit;

    @Override
    public Object invoke(Object obj) {
        return lookup((String) obj);
    }

    public final SettingValue lookup(String it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        // The cast to Context assumes the ActionEdit is a Context, and the result is whatever the
        // action's implementation returns.
        return this.actionBase.getSecureSetting((Context) this.actionEdit, it);
    }

    SecureSettingsLookup(SecureSettingsActionBase actionBase, ActionEdit actionEdit) {
        super(1);
        this.actionBase = actionBase;
        this.actionEdit = actionEdit;
    }
}
