/*
 * Defines the list-dialog action in the same shape as the dialog-input definition. The constructor
 * registers a FlaggedMessage of argument slots, and the overrides supply a ListDialogAction
 * runner, a ListModeHelper editor and default ListDialogArgs. Argument 1, the mode, is also mapped
 * through getIconResId to the dialog_list_modes array resource.
 */
package com.fenvolia.taskerm.action.input;

import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class DialogListAction extends ActionBase {
    public DialogListAction() {
        // After output variables, the slots run in this order: mode, title, items, selected items,
        // long-click task, three button labels, timeout, use HTML, first visible index and hide
        // filter.
        super(new FlaggedMessage(378, R.string.an_dialog_list, 55, 4, "dialog_list", 5, R.string.pl_output_variables, "", 1, 0, 0, R.string.pl_mode, "", 0, 0, 1, R.string.pl_title, "t:1", 0, 1, 1, R.string.pl_items, "t:1", 0, 1, 1, R.string.pl_selected_items, "t:1:?", 0, 1, 1, R.string.pl_long_click_task, "m:1:?", 0, 1, 1, R.string.pl_positive_label, "t:1:?", 0, 1, 1, R.string.pl_negative_label, "t:1:?", 0, 1, 1, R.string.pl_neutral_label, "t:1:?", 0, 1, 0, R.string.pl_timeout_seconds, "5:120:30", 0, 0, 3, R.string.pl_use_html, "", 0, 0, 0, R.string.first_visible_index, "0:100:0", 0, 0, 3, R.string.pl_hide_filter, "", 0, 0));
    }

    @Override
    public ActionRunner createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return createTask(service, action, taskVars);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // Casts to ActionEdit, so any other HasArgsEdit type throws ClassCastException.
        return createEditor((ActionEdit) edit);
    }

    /**
     * Delegates to getModeListResId. The holder is cast to Action, so any other ElementHost type
     * would throw ClassCastException.
     */
    @Override
    public Integer getIconResId(Resources resources, int i, ElementHost holder) {
        return getModeListResId(resources, i, (Action) holder);
    }

    @Override
    public Object createInput() {
        return createDefaultArgs();
    }

    @Override
    public Integer getVersionCode() {
        return 5227;
    }

    public ListDialogArgs createDefaultArgs() {
        // Mask 8191 is 2^13 - 1, which sets one bit for each of the 13 parameters. Every field
        // therefore starts null except outputClass, which gets a new InputOutputSink.
        return new ListDialogArgs(null, null, null, null, null, null, null, null, null, null, null, null, null, 8191, null);
    }

    public ListDialogAction createTask(ExecuteService service, Action action, Bundle taskVars) {
        return new ListDialogAction(service, action, taskVars, this);
    }

    public ListModeHelper createEditor(ActionEdit actionEdit) {
        return new ListModeHelper(actionEdit, this);
    }

    // Only argument 1 (the mode) is chosen from a string array
    public Integer getModeListResId(Resources resources, int i, Action action) {
        // For example, i = 1 returns R.array.dialog_list_modes, while i = 0 or i = 2 returns null.
        return i != 1 ? null : Integer.valueOf(R.array.dialog_list_modes);
    }
}
