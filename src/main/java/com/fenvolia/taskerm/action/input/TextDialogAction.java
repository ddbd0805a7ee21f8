/*
 * Shows a message dialog with up to three labelled buttons for a task action and reports the
 * outcome as the action's output. execute needs a title and waits for the dialog until it answers
 * or its timeout in seconds passes. A failed result is passed back unchanged. A successful result
 * is kept only when it is a GenericResult holding a non-empty String payload, which is wrapped in
 * OutputDialogText; anything else becomes the "No button pressed" error.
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
public final class TextDialogAction extends ActionRunner<TextDialogArgs> {
    public TextDialogAction(ExecuteService service, Action action, Bundle taskVars, ActionBase<TextDialogArgs, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public Result execute(TextDialogArgs input) {
        String title = input.getTitle();
        if (title != null) {
            long timeoutNotNull = input.getTimeoutNotNull();
            // The timeout is read once and used both by the dialog and for the blocking wait, so
            // both end on the same limit.
            Result textInput = (Result) new GenericActionDialogText(title, input.getText(), input.getPositiveLabel(), input.getNegativeLabel(), input.getNeutralLabel(), input.getUseHtmlNotNull(), timeoutNotNull).run((Context) getService()).timeout(timeoutNotNull, TimeUnit.SECONDS).blockingGet();
            if (!textInput.isSuccess()) {
                return textInput;
            }
            Object str = null;
            if (textInput.isSuccess() && (textInput instanceof GenericResult) && ((GenericResult) textInput).getPayload() != null && (((GenericResult) textInput).getPayload() instanceof String)) {
                str = ((GenericResult) textInput).getPayload();
            }
            String str2 = (String) str;
            CharSequence charSequence = str2;
            boolean z;
            // An empty string is treated the same as no payload at all.
            if (charSequence == null || charSequence.length() == 0) {
                z = true;
            } else {
                z = false;
            }
            if (z) {
                return (Result) Results.errorMessage("No button pressed");
            }
            return (Result) Results.success(new OutputDialogText(str2));
        }
        return (Result) Results.errorMessage("Must set a title for the dialog");
    }
}
