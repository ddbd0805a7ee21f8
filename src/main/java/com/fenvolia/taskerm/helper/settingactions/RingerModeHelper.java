/*
 * Describes the ringer mode action. Unlike the setting helpers, it extends ActionBase directly and
 * uses ActionMarker as its input. It builds a RingerModeEdit for editing, and for each run a
 * RingerModeRunner, which also receives the task variables.
 */
package com.fenvolia.taskerm.helper.settingactions;

import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class RingerModeHelper extends ActionBase {
    @Override
    public RingerModeRunner createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return new RingerModeRunner(service, action, taskVars, this);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        return (ActionArgsHelper) createEdit((ActionEdit) edit);
    }

    public RingerModeEdit createEdit(ActionEdit actionEdit) {
        return new RingerModeEdit(actionEdit, this);
    }

    @Override
    public ActionMarker createInput() {
        return new ActionMarker();
    }

    @Override
    public Integer getIconResId(Resources resources, int arg, ElementHost hasArgs) {
        // The host must be an Action or the cast throws ClassCastException; the result is the
        // ringer mode choices array id, not a separate icon.
        return getChoicesArray(resources, arg, (Action) hasArgs);
    }

    public Integer getChoicesArray(Resources res, int arg, Action action) {
        // The resources, the argument index and the action are all ignored, so every argument maps
        // to the same array.
        return Integer.valueOf(R.array.actionedit_array_action_choices_ringer_mode);
    }

    public RingerModeHelper() {
        super(new FlaggedMessage(313, R.string.an_ringer_mode, 20, 1, "ringer_mode", 0, R.string.pl_mode, "", 0, 1));
    }
}
