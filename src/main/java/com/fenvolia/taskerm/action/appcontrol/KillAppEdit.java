package com.fenvolia.taskerm.action.appcontrol;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.adb.AdbWifiManager;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.TaskerCommandInfoImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.R;

/**
 * Editor for Kill App that, after any argument click, checks in the background whether ADB Wifi is
 * reachable.
 */
public final class KillAppEdit extends ActionEditBase<KillAppInput> {
    public KillAppEdit(ActionEdit actionEdit, ActionBase<KillAppInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public void onArgClicked(int argValue) {
        // The base handling runs first so the argument change is applied before the check starts.
        super.onArgClicked(argValue);
        // The check blocks on blockingGet() calls and dialogs, so it runs off the UI thread.
        RxUtils.runInBackground(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                check();
                return Unit.INSTANCE;
            }

            // Without ADB Wifi, warn the user and offer to set it up
            private void check() {
                // With ADB Wifi available the action can force-stop without root, so there is
                // nothing to warn about.
                boolean hasAdbWifi = AdbWifiManager.Companion.isAdbWifiAvailable(getActionEdit()).blockingGet();
                if (hasAdbWifi)
                    return;

                DialogMessage dialogMessage = DialogFactory.showYesNoDialogWithStopReminding(
                        getActionEdit(),
                        R.string.an_adb_wifi,
                        R.string.tip_action_requires_root_or_ADB_Wifi_root_equivalent,
                        new TaskerCommandInfoImpl("adbwifikillwarning")
                ).blockingGet();

                // Declining the reminder leaves ADB Wifi unconfigured; only an OK leads on to the
                // permission setup.
                if (!dialogMessage.isOk())
                    return;

                DialogFactory.showAdbWifiPermission(getActionEdit()).blockingGet();
            }
        });
    }
}
