/*
 * Hides status bar icons. execute takes the icon ids prepared for execution from
 * StatusBarIconsArgs and passes them, with a per-id function, to the inherited applyValue, which
 * produces the Result. That function writes each id through setSystemSetting with the flags true
 * and false and returns the integer from that call.
 */
package com.fenvolia.taskerm.action.display;

import android.os.Bundle;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.helper.settingactions.SettingWriteAction;
import com.fenvolia.taskerm.util.Result;

import kotlin.jvm.functions.Function1;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class HideIconsExecute extends SettingWriteAction<StatusBarIconsArgs> {
    @Override
    public Result execute(StatusBarIconsArgs statusBarIconsArgs) {
        // Each icon id is converted to the int written for it, trying root and writing even an empty value.
        Function1<String, Integer> valueForIcon = it -> setSystemSetting(it, true, false);
        return applyValue(statusBarIconsArgs.getIconsToHideForExecute(), valueForIcon);
    }

    /**
     * Unlike the density-reset writer, this constructor also forwards the action's Bundle to the
     * base class.
     */
    public HideIconsExecute(ExecuteService executeService, Action action, SecureSettingsActionBase<StatusBarIconsArgs> secureSettingsActionBase, Bundle bundle) {
        super(executeService, action, secureSettingsActionBase, bundle);
    }
}
