/*
 * Defines the pick-location action: its argument layout, default input, version code, an icon
 * lookup, and the helpers that edit and run it. The editor gets a PickLocationEdit and each run
 * gets a new PickLocationAction, both bound back to this definition.
 */
package com.fenvolia.taskerm.action.location;

import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class PickLocationAction2 extends ActionBase {
    /**
     * Returned by getVersionCode and equal to the value in GetCurrentLocationAction2.
     */
    private final int actionCode = 5213;

    public PickLocationAction2() {
        // The argument order here, from output variables through title, radius, initial location
        // and type, sets the indices the editor and runner see.
        super(new FlaggedMessage(368, R.string.an_pick_location, 60, 4, "pick_location", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_title, "t:1:?", 0, 1, 3, R.string.pl_select_radius, "", 0, 0, 1, R.string.pl_initial_location, "locradi:1:?", 0, 1, 0, R.string.pl_type, "", 0, 1));
    }

    @Override
    public PickLocationInput createInput() {
        return new PickLocationInput(null, null, null, null, null, 31, null);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // The edit must be an ActionEdit, or the cast throws ClassCastException.
        return (ActionArgsHelper) createEditFor((ActionEdit) edit);
    }

    public PickLocationEdit createEditFor(ActionEdit actionEdit) {
        return new PickLocationEdit(actionEdit, this);
    }

    @Override
    public PickLocationAction createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return new PickLocationAction(service, action, taskVars, this);
    }

    @Override
    public Integer getVersionCode() {
        return Integer.valueOf(this.actionCode);
    }

    @Override
    public Integer getIconResId(Resources resources, int type, ElementHost host) {
        // The host is cast to Action, so any other ElementHost here throws ClassCastException.
        return getMapTypeSources(resources, type, (Action) host);
    }

    public Integer getMapTypeSources(Resources res, int type, Action action) {
        // Only type 4 yields a resource, the map type sources array; every other type gets null.
        return type != 4 ? null : Integer.valueOf(R.array.map_type_sources);
    }
}
