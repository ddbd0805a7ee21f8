/*
 * Shows the system keyboard picker. On Android 10 and later it runs
 * GenericActionActivityShowKeyboardSelector and waits for that result; below that it calls
 * InputMethodManager directly. The NoOpHolder argument is not read.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.util.SdkLevel;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.fenvolia.taskerm.genericaction.GenericActionActivityShowKeyboardSelector;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SuccessResult;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class InputMethodPickerAction extends ActionRunner<NoOpHolder> {
    public InputMethodPickerAction(ExecuteService executeService, Action action, Bundle bundle, ActionBase<NoOpHolder, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }

    @Override
    public Result execute(NoOpHolder noOpHolder) {
        if (!SdkLevel.isBelowAndroid10()) {
            // blockingGet holds the executing thread until the activity action emits its Result,
            // which is then returned as is.
            Object result = new GenericActionActivityShowKeyboardSelector().run(getService()).blockingGet();
            return (Result) result;
        }
        InputMethodManager inputMethodManager = ContextUtils.getInputMethodManager(getService());
        // A null manager produces an error result instead of an exception.
        if (inputMethodManager != null) {
            inputMethodManager.showInputMethodPicker();
            return (Result) new SuccessResult();
        } else {
            return (Result) Results.errorMessage("Couldn't get input method manager");
        }
    }
}
