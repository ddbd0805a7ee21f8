package com.fenvolia.taskerm.action.settings;

import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.helper.settingactions.ActionInput;
import com.fenvolia.taskerm.securesettings.SettingValue;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.ActionEdit;

/**
 * Base edit helper for secure settings actions. At construction it builds a SecureSettingsLookup
 * bound to the action and to this edit screen, so subclasses can read a setting by key through
 * getSecureSettingLookup without holding either object themselves.
 */
public abstract class SecureSettingsEdit<TInput extends ActionInput> extends ActionEditBase<TInput> {
    private final Function1<String, SettingValue> secureSettingLookup;

    protected final Function1<String, SettingValue> getSecureSettingLookup() {
        return this.secureSettingLookup;
    }

    public SecureSettingsEdit(ActionEdit actionEdit, SecureSettingsActionBase<TInput> actionBase) {
        super(actionEdit, actionBase);
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        Intrinsics.checkParameterIsNotNull(actionBase, "actionBase");
        // The lookup keeps the ActionEdit and later passes it to the action as the Context for
        // every read.
        this.secureSettingLookup = (Function1) new SecureSettingsLookup(actionBase, actionEdit);
    }
}
