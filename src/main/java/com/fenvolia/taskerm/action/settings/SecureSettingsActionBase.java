/*
 * Base for secure settings actions, binding the input type to a SecureSettingsEdit helper and a
 * SettingWriteAction runner. Subclasses implement getSecureSetting, which SecureSettingsLookup
 * calls to read a setting value by key.
 */
package com.fenvolia.taskerm.action.settings;

import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionInput;
import com.fenvolia.taskerm.helper.settingactions.SettingWriteAction;
import com.fenvolia.taskerm.securesettings.SettingValue;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.FlaggedMessage;

public abstract class SecureSettingsActionBase<TInput extends ActionInput> extends ActionBase<TInput, SecureSettingsEdit<TInput>, SettingWriteAction<TInput>> {
    public abstract SettingValue getSecureSetting(Context context, String key);

    public SecureSettingsActionBase(FlaggedMessage spec) {
        super(spec);
        Intrinsics.checkParameterIsNotNull(spec, "spec");
    }
}
