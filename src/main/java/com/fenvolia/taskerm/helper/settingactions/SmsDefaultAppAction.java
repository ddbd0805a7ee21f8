/*
 * Makes the package in the first app argument the default SMS app. It first tries a direct setting
 * write; if that is not enabled or fails, it checks the package is an installed SMS app, returns
 * success if it is already the default, and otherwise opens the system change-default dialog.
 */
package com.fenvolia.taskerm.helper.settingactions;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.Mirror;
import net.ixletro.android.taskerm.PackageUtil;

public final class SmsDefaultAppAction extends SettingWriteAction<ActionInput> {
    public SmsDefaultAppAction(ExecuteService service, Action action, SecureSettingsActionBase<ActionInput> actionBase) {
        super(service, action, actionBase, new Bundle());
    }

    @Override
    public Result execute(ActionInput input) {
        String wantedPkg = getAction().getAppArg(0).getPackageName();

        final Boolean canApply = this.canApply(wantedPkg).blockingGet();
        // When canApply is false the write is skipped by short-circuit; a write returning -5 goes
        // straight to success.
        if (!canApply || setSystemSetting(wantedPkg, true, false) == -3) {
            if (!PackageUtil.getSmsPackages(getService().getPackageManager()).contains(wantedPkg)) {
                return new MessageError("actionName: "+wantedPkg+": not a valid SMS app");
            }

            if (Mirror.SmsPackageApi.hasGetDefaultSmsPackage() & wantedPkg.equals(Mirror.SmsPackageApi.getDefaultSmsPackage(getService()))) {
                return new SuccessResult();
            }
            ExecuteService service = getService();
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, wantedPkg);
            // Success is returned once the dialog is launched, before the user picks anything.
            service.launchActivity(intent, true);
            return new SuccessResult();
        }
        return new SuccessResult();
    }
}
