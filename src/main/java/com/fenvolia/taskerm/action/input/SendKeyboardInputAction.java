/*
 * Sends keyboard input. execute passes the input, the time between inputs and a restore flag to
 * KeyboardCommandList.sendInputsAsync, then blocks until that call's Result is ready.
 */
package com.fenvolia.taskerm.action.input;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.keyboard.KeyboardCommandList;
import com.fenvolia.taskerm.util.Result;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class SendKeyboardInputAction extends ActionRunner<KeyboardInputArgs> {
    public SendKeyboardInputAction(ExecuteService executeService, Action action, Bundle bundle, ActionBase<KeyboardInputArgs, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }

    @Override
    public Result execute(KeyboardInputArgs keyboardInputArgs) {
        Boolean dontRestoreKeyboard = keyboardInputArgs.getDontRestoreKeyboard();
        // The restore flag is the inverse of dontRestoreKeyboard: null means restore (true), and
        // true means no restore (false).
        Object result = KeyboardCommandList.Companion.sendInputsAsync(getService(), keyboardInputArgs.getInput(), keyboardInputArgs.getTimeBetweenInputs(), dontRestoreKeyboard != null ? !dontRestoreKeyboard.booleanValue() : true).blockingGet();
        return (Result) result;
    }
}
