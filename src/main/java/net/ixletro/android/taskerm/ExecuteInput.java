/*
 * Runs the Input actions. Close System Dialogs and Show Soft Keyboard go through the system: a
 * broadcast and the input method service. D-pad, Button and Type go through ShellRunner's root
 * shell, which sends key events or runs the input tool's text command, and each waits for the
 * shell's result. Repeated sends stop at the first failed run. Failures are recorded by fail() in
 * %errmsg and in the error text.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.fenvolia.taskerm.util.ShellRunner;

/**
 * The built-in actions of the Input category, for ExecuteService: Close System Dialogs and Show
 * Soft Keyboard through the system; D-pad, Button and Type as key events and text through the root
 * shell's input tool (ShellRunner), which a device without root refuses. A failure goes to the
 * task's %errmsg and the action's error text.
 */
final class ExecuteInput {

    private static final String TAG = "EIn";

    /** D-pad's choices (dpad_choices): Up, Down, Left, Right, Press. */
    private static final int[] DPAD_KEYS = { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER };
    /** Button's choices (button_choices), in ActionInfoUtil.BUTTON_NAMES's order. */
    private static final int[] BUTTON_KEYS = { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_CALL, KeyEvent.KEYCODE_CAMERA,
            KeyEvent.KEYCODE_ENDCALL, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
            KeyEvent.KEYCODE_SEARCH };

    private final ExecuteService service;
    private final ExecuteService.Execution e;
    private final Action action;
    private final SpannableStringBuilder err;

    ExecuteInput(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        this.service = service;
        this.e = e;
        this.action = action;
        this.err = err;
    }

    /**
     * Suppresses the deprecation warning for toggleSoftInput with SHOW_FORCED.
     */
    @SuppressWarnings("deprecation")
    Action.ActionResult run() {
        switch (action.getCode()) {
            case 513:
                service.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                return Action.ActionResult.OK;
            case 987:
                ((InputMethodManager) service.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                return Action.ActionResult.OK;
            // The repeat count is argument 1, never below 1. Button is always sent once.
            case 701: return keys(DPAD_KEYS, Math.max(1, service.getIntParam(action, 1)));
            case 703: return keys(BUTTON_KEYS, 1);
            case 702: {
                // the input tool's text: spaces as %s, quoted for the shell (as InputTextCommand)
                String text = ExecuteService.getArgument(service, 0, action, e.vars);
                // Inside single quotes, each ' becomes '\'' (close the quote, escaped quote,
                // reopen). For example, it's a becomes 'it'\''s%sa'.
                String command = "input text '" + text.replace(" ", "%s").replace("'", "'\\''") + "'";
                for (int i = Math.max(1, service.getIntParam(action, 1)); i > 0; i--)
                    if (!ShellRunner.runner.execute(command, 10000).blockingGet().isSuccess()) return fail("no root shell to type with");
                return Action.ActionResult.OK;
            }
            default: return fail("no runner for this action");
        }
    }

    /** The key chosen by argument 0, sent the times given. */
    private Action.ActionResult keys(int[] choices, int times) {
        int choice = service.getIntParam(action, 0);
        // Rejects a negative index or one beyond the array before indexing it.
        if (choice < 0 || choice >= choices.length) return fail("unknown key " + choice);
        for (int i = 0; i < times; i++)
            if (!ShellRunner.sendKeyEvent(choices[choice]).blockingGet().isSuccess()) return fail("no root shell to send the key");
        return Action.ActionResult.OK;
    }

    private Action.ActionResult fail(String msg) {
        Logger.logWarning(TAG, action.getName() + ": " + msg);
        TaskerVariables.storeValueInternal(service, "%errmsg", msg, true, e.vars, action.getName());
        if (err.length() == 0) err.append(msg);
        return Action.ActionResult.Err;
    }
}
