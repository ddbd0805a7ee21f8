/*
 * Runs the shortcut launch action. It parses the shortcut URI from the arguments into an Intent,
 * starts it with TaskerExtensions.runAsTask, and reports success with no payload. A missing URI
 * gives an error message. A malformed URI makes Intent.parseUri throw URISyntaxException, which
 * execute does not catch.
 */
package com.fenvolia.taskerm.action.system;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.net.URISyntaxException;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class ShortcutLaunchAction extends ActionRunner<ShortcutArgs> {
    public ShortcutLaunchAction(ExecuteService executeService, Action action, Bundle bundle, ActionBase<ShortcutArgs, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }

    @Override
    @SuppressLint({"CheckResult"})
    public Result execute(ShortcutArgs input) throws URISyntaxException {
        String shortcutUri = input.getShortcutUri();
        if (shortcutUri != null) {
            Intent parseUri = Intent.parseUri(shortcutUri, 0);
            TaskerExtensions.runAsTask(parseUri, getService());
            // Success is reported once runAsTask returns, and the payload is null.
            return (Result) new GenericResult<>(true, null, null);
        }
        return (Result) Results.errorMessage("No shortcut URI specified");
    }
}
