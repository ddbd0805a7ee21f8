/*
 * Function body that asks the user to pick an app and returns the shell command that clears that
 * app's data.
 */
package com.fenvolia.taskerm.adb;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.util.StringErrorInfo;
import com.fenvolia.taskerm.util.GenericResult;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ClearAppDataBlock extends Lambda<String> implements Function0<String> {
    final Activity activity;

    public final String buildCommand() {
        // blockingGet holds the calling thread until the app picker emits its result.
        GenericResult<String, StringErrorInfo> payLoad = (GenericResult) DialogFactory.showAppPicker((Context) this.activity).blockingGet();
        if (payLoad != null) {
            String result = (String) payLoad.getPayload();
            if (result != null) {
                // For the package com.example.app the command is "pm clear com.example.app".
                return "pm clear " + result;
            }
        }
        // A null result and a null payload both end in this exception.
        throw new RuntimeException("No app selected");
    }

    ClearAppDataBlock(Activity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public String invoke() {
        return buildCommand();
    }
}
