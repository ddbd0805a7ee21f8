/*
 * Registers the poke display action. The constructor describes it with a FlaggedMessage holding
 * its code, name resource, one argument resource and the spec "100:999:500", and it fixes the
 * version code at 5147. createHelper and getHelper only cast what createExecute and createEdit
 * build, so ScreenTurnOnExecutor runs the action and PokeDurationEdit edits it.
 */
package com.fenvolia.taskerm.action.display;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class PokeDisplayAction extends ActionBase {
    private final int actionCode;

    public PokeDisplayAction() {
        super(new FlaggedMessage(806, R.string.an_poke_display, 40, 0, "poke_display", 0, R.string.pl_time_block_screen_ms, "100:999:500", 0, 1));
        this.actionCode = 5147;
    }

    @Override
    public ActionRunner createHelper(ExecuteService executeService, Action action, Bundle bundle) {
        return (ActionRunner) createExecute(executeService, action, bundle);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        return (ActionArgsHelper) createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public Object createInput() {
        // Each call returns fresh defaults, so edits to one action's arguments never reach
        // another's.
        return createArgs();
    }

    public BlockMsArgs createArgs() {
        // Only the middle value is set, to 1. The other two values stay null.
        return new BlockMsArgs(null, 1, null);
    }

    public PokeDurationEdit createEdit(ActionEdit actionEdit) {
        return new PokeDurationEdit(actionEdit, this);
    }

    public ScreenTurnOnExecutor createExecute(ExecuteService executeService, Action action, Bundle bundle) {
        return new ScreenTurnOnExecutor(executeService, action, bundle, this);
    }

    @Override
    public Integer getVersionCode() {
        return Integer.valueOf(this.actionCode);
    }
}
