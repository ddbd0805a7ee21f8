package com.fenvolia.taskerm.action.appcontrol;

import android.app.ActivityManager;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.adb.AdbWifiManager;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.notification.AdbWifiHelpNotificationAction;
import com.fenvolia.taskerm.notification.NotificationWithId;
import com.fenvolia.taskerm.notification.TaskerNotification;
import com.fenvolia.taskerm.util.AppBasic;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.ProcessResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.ShellRunner;
import com.fenvolia.taskerm.util.SuccessResult;
import com.fenvolia.taskerm.util.TaskerExtensions;

import kotlin.Unit;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.Logger;
import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.StartupInit;

/**
 * Force-stops an app by package name through root or ADB Wifi, and falls back to killing only
 * background processes when neither is usable.
 */
public final class KillAppExecutor extends ActionRunner<KillAppInput> {
    public KillAppExecutor(ExecuteService service, Action action, Bundle taskVars, ActionBase<KillAppInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public Result execute(KillAppInput input) {
        boolean root = input.getUseRoot();
        AppBasic appPackage = input.getAppPackage();
        String packageName = appPackage != null ? appPackage.getPackageName() : null;

        if (packageName == null) {
            return Results.errorMessage("No app specified");
        }

        // Root is only probed when the user asked for it, so a non-root run never triggers the
        // root check.
        boolean canRoot = root && StartupInit.isRootedCached(getService(), true);

        Logger.info("E", "kill app: " + packageName + " root: " + root + " canRoot: " + canRoot);

        ActivityManager am = ContextUtils.getActivityManager(getService());
        // Without an ActivityManager the background-kill fallback is impossible, so the error is
        // both shown to the user and returned.
        if (am == null) {
            getService().showMessage(R.string.err_no_activity_manager);
            return Results.errorMessage(TaskerExtensions.getFormattedString(
                    R.string.err_no_activity_manager,
                    getService()
            ));
        }

        // Refuses packages matching this pattern before any kill is tried.
        if (new kotlin.text.Regex("acore").containsMatchIn(packageName)) {
            String message = "killApp: ignoring package resembling Android core: " + packageName;
            Logger.error("E", message);
            return Results.errorMessage(message);
        }

        // Package names never contain shell metacharacters; refuse anything else before building a shell command
        if (!packageName.matches("[A-Za-z0-9_.]+")) {
            String message = "killApp: invalid package name: " + packageName;
            Logger.error("E", message);
            return Results.errorMessage(message);
        }

        Boolean hasAdbWifi = AdbWifiManager.Companion.isAdbWifiAvailable(getService()).blockingGet();
        // Safe to concatenate only because the regex above limits packageName to letters, digits,
        // underscores and dots.
        String command = "am force-stop " + packageName;

        if (root) {
            if (canRoot) {
                // A failed root command becomes an error result; the output is included in the
                // logged message.
                ProcessResult processResult = (ProcessResult) ShellRunner.Runner.execute$default(ShellRunner.runner, command, 0L, 2, null).blockingGet();
                if (!processResult.isSuccess()) {
                    String message = "killApp: command not successful: " + processResult;
                    Logger.warning("E", message);
                    return Results.errorMessage(message);
                }
            } else {
                Logger.error("E", "killApp: can't root");
                return Results.errorMessage("killApp: can't root");
            }
        } else {
            // Without root, force-stop through ADB Wifi if possible; otherwise warn and only kill background processes
            if (hasAdbWifi) {
                // The result of the ADB command is not checked; this branch reports success either
                // way.
                new AdbWifiManager(getService()).executeCommand(command).blockingGet();
            } else {
                TaskerNotification.Companion.showWarningOnce(
                        getService(),
                        "adbwifikillwarning",
                        getResourceString(R.string.an_kill_app),
                        getResourceString(R.string.tip_action_requires_root_or_ADB_Wifi_root_equivalent),
                        notification -> {
                            notification.setStatusBarIcon(new NotificationWithId(R.drawable.mw_hardware_security));
                            notification.setContentAction(new AdbWifiHelpNotificationAction(getService()));
                            return Unit.INSTANCE;
                        }
                ).blockingAwait();
                // Weaker than force-stop: only background processes go, and the notification above
                // tells the user why.
                am.killBackgroundProcesses(packageName);
            }
        }

        return new SuccessResult();
    }
}
