/*
 * Asks the user for an app and then for enable or disable, and returns the matching pm command.
 * Each dialog is awaited with blockingGet in turn, so the second one opens only after the first
 * has returned a package.
 */
package com.fenvolia.taskerm.adb;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.dialog.MessageDialog;
import com.fenvolia.taskerm.util.StringErrorInfo;
import com.fenvolia.taskerm.util.GenericResult;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.R;

final class EnableDisableAppBlock extends Lambda<String> implements Function0<String> {
    final Activity activity;

    public final String buildCommand() {
        GenericResult<String, StringErrorInfo> payLoad = (GenericResult) DialogFactory.showAppPicker((Context) this.activity).blockingGet();
        if (payLoad != null) {
            String result = (String) payLoad.getPayload();
            if (result != null) {
                DialogMessage showDialog = (DialogMessage) DialogFactory.showArgsDialog(new MessageDialog(this.activity, R.string.enable_disable_app, R.string.enable_or_disable, R.string.pl_enable, R.string.ml_disable, 0, false, 0, null, 0, null, 2016, null)).blockingGet();
                // Dismissing the choice dialog aborts with "Cancelled" rather than falling back to
                // either command.
                if (showDialog.isDismissed()) {
                    throw new RuntimeException("Cancelled");
                }
                // An OK answer selects disable-user and any other answer selects enable. For
                // package p and OK, the command is "pm disable-user p".
                boolean isOk = showDialog.isOk();
                StringBuilder append = new StringBuilder().append("pm ");
                return append.append(isOk ? "disable-user" : "enable").append(' ').append(result).toString();
            }
        }
        // Reached when the picker returns no result or no payload.
        throw new RuntimeException("No app selected");
    }

    EnableDisableAppBlock(Activity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public String invoke() {
        return buildCommand();
    }
}
