/*
 * Shows a text-input dialog for a task action and turns what the user typed into the action's
 * output. execute first requires a title and drops a default input that begins with "%". It then
 * runs the dialog on the executing service as its Context and waits until the dialog answers or
 * the timeout in seconds runs out. A failed dialog result is passed back unchanged. A successful
 * one must carry a non-empty String payload to become an InputTextOutput, otherwise the action
 * fails with "No input provided".
 */
package com.fenvolia.taskerm.action.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;

import java.util.concurrent.TimeUnit;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

@TargetApi(28)
public final class InputDialogAction extends ActionRunner<InputDialogSettings> {
    public InputDialogAction(ExecuteService service, Action action, Bundle taskVars, ActionBase<InputDialogSettings, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public Result execute(InputDialogSettings input) {
        Object str2 = null;
        String str3 = null;
        String title = input.getTitle();
        if (title != null) {
            String defaultInput = input.getDefaultInput();
            // The check is case-sensitive and looks only at the first character, so "%abc" opens
            // the dialog with no default while "a%bc" is passed through as is.
            if (defaultInput == null || !kotlin.text.StringsKt.startsWith(defaultInput, "%", false)) {
                str3 = defaultInput;
            }
            Integer inputTypeFlags = input.getInputTypeFlags();
            long timeoutNotNull = input.getTimeoutNotNull();
            // The same timeout goes both to the dialog and to the wait, and blockingGet holds the
            // calling thread until one of them ends.
            Result textInput = (Result) new GenericActionDialogInput(title, input.getText(), str3, inputTypeFlags, input.getUseHtmlNotNull(), input.getPreselectInputNotNull(), timeoutNotNull).run((Context) getService()).timeout(timeoutNotNull, TimeUnit.SECONDS).blockingGet();
            if (!textInput.isSuccess()) {
                return textInput;
            }
            // Any success that is not a GenericResult with a String payload leaves str2 null and
            // falls into the no-input error below.
            if (textInput.isSuccess() && (textInput instanceof GenericResult) && ((GenericResult) textInput).getPayload() != null && (((GenericResult) textInput).getPayload() instanceof String)) {
                str2 = ((GenericResult) textInput).getPayload();
            }
            String str4 = (String) str2;
            CharSequence charSequence = str4;
            boolean z;
            // An empty string, such as a blank field that was confirmed, is treated the same as no
            // payload.
            if (charSequence == null || charSequence.length() == 0) {
                z = true;
            } else {
                z = false;
            }
            if (z) {
                return (Result) Results.errorMessage("No input provided");
            }
            return (Result) Results.success(new InputTextOutput(str4));
        }
        return (Result) Results.errorMessage("Must set a title for the dialog");
    }
}
