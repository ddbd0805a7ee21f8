/*
 * Turns the screen on: if it is already on it returns success at once, otherwise it runs
 * GenericActionActivityTurnOnScreen with a block time from BlockMsArgs and returns that run's
 * result.
 */
package com.fenvolia.taskerm.action.display;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.genericaction.GenericActionActivityTurnOnScreen;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.ScreenState;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class ScreenTurnOnExecutor extends ActionRunner<BlockMsArgs> {

    @Override
    public Result execute(BlockMsArgs blockMsArgs) {
        // Nothing to do when the screen is already on, so no activity is started.
        if (new ScreenState((Context) getService()).isScreenOn()) {
            return (Result) Results.success((Object) null);
        }
        Integer blockMs = blockMsArgs.getBlockMs();
        // Null and nonzero values pass through unchanged, e.g. 250 stays 250 and null stays null.
        if (blockMs == null || blockMs.intValue() != 0) {
            blockMs = blockMsArgs.getBlockMs();
        } else {
            // a block time of 0 falls back to 500 ms
            blockMs = Integer.valueOf(500);
        }
        // blockingGet holds this thread until the run's result arrives.
        Object result = new GenericActionActivityTurnOnScreen(blockMs).run((Context) getService()).blockingGet();
        return (Result) result;
    }

    public ScreenTurnOnExecutor(ExecuteService executeService, Action action, Bundle bundle, ActionBase<BlockMsArgs, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }
}
