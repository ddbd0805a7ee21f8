/*
 * Extends the toggle editor for mobile data so that configuring it checks how the change can be
 * applied. After the parent's onConfigure runs, a task handed to RxUtils.runAsync checks root
 * status. If the device is not rooted, the task tests the ADB Wi-Fi connection and then either
 * offers permission dialogs or shows a tip. Dialog results are handled through subscribe, and the
 * results of the follow-up dialogs are ignored.
 */
package com.fenvolia.taskerm.action.net;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.ToggleAction;
import com.fenvolia.taskerm.action.ToggleEdit;
import com.fenvolia.taskerm.adb.AdbWifiManager;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.dialog.MessageDialog;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.ContextUtils;

import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.StartupInit;

public final class MobileDataToggleAction extends ToggleEdit {
    @Override
    public void onConfigure(net.ixletro.android.taskerm.Action configurable) {
        super.onConfigure(configurable);
        // Wrapped as a Function0 so RxUtils.runAsync can run it; its body blocks on blockingGet
        // calls for the root status and the ADB test.
        class MobileDataEnableAction extends Lambda<Unit> implements Function0<Unit> {
            @Override
            public Unit invoke() {
                this.requestPermissionsAndEnable();
                return Unit.INSTANCE;
            }

            public final void requestPermissionsAndEnable() {
                Boolean rooted = (Boolean) StartupInit.rootStatusUncached((Context) getActionEdit()).blockingGet();
                ContextUtils.refresh((Context) getActionEdit());
                // A rooted device needs nothing more, so neither a dialog nor a tip is shown.
                if (!rooted) {
                    // without root, secure settings have to be granted or reachable over ADB Wi-Fi
                    if (!(Boolean) new AdbWifiManager((Context) getActionEdit()).testConnection().blockingGet()) {
                        // When the ADB Wi-Fi test fails, a message dialog offers two routes, and
                        // its result picks the follow-up dialog.
                        MobileDataToggleAction.this.subscribe(DialogFactory.showArgsDialog(new MessageDialog((Activity) getActionEdit(), R.string.dt_permission, R.string.tip_mobile_data_direct_root_or_secure_settings, R.string.permission_WRITE_SECURE_SETTINGS, R.string.permission_ADB_WIFI, R.string.button_label_cancel, false, 0, null, 0, null, 1984, null)), new Consumer() {
                            @Override
                            public void accept(Object value) {
                                this.onDialogResult((DialogMessage) value);
                            }

                            public final void onDialogResult(DialogMessage message) {
                                // OK opens the permission grant dialog and cancel opens the ADB
                                // Wi-Fi permission dialog; any other result does nothing. The null
                                // consumers drop the follow-up results.
                                if (message.isOk()) {
                                    MobileDataToggleAction.this.subscribe(DialogFactory.showPermissionGrantDialog((Activity) getActionEdit()), null);
                                } else if (message.isCancel()) {
                                    MobileDataToggleAction.this.subscribe(DialogFactory.showAdbWifiPermission((Activity) getActionEdit()), null);
                                }
                            }
                        });
                    } else {
                        // ADB Wi-Fi is reachable, so only a tip is shown instead of a dialog.
                        MobileDataToggleAction.this.tip(R.string.tip_mobile_data_direct_secure_settings_not_reliable, 1);
                    }
                }
            }

            MobileDataEnableAction() {
                super(0);
            }
        }
        RxUtils.runAsync((Function0<Unit>) new MobileDataEnableAction());
    }

    public MobileDataToggleAction(ActionEdit actionEdit, ToggleAction actionBaseToggle, Function1<? super ActionEdit, Unit> onChange) {
        super(actionEdit, actionBaseToggle, onChange);
    }
}
