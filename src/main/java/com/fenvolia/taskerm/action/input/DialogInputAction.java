/*
 * Defines the dialog-input action. The constructor registers a FlaggedMessage describing the
 * action and its argument slots. The overrides supply three things: an InputDialogAction runner
 * bound to this definition, a NumberPickerHelper editor, and a fresh InputDialogSettings of
 * defaults.
 */
package com.fenvolia.taskerm.action.input;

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

public final class DialogInputAction extends ActionBase {
	public DialogInputAction() {
		// The argument slots follow in order, each labelled by a pl_ string resource: output
		// variables, title, text, default input, timeout seconds, input type, use HTML and
		// pre-select input.
		super(new FlaggedMessage(360, R.string.an_dialog_input, 55, 4, "dialog_input", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_title, "t:1", 0, 1, 1, R.string.pl_text, "t:3:?", 0, 1, 1, R.string.pl_default_input, "t:1:?", 0, 1, 0, R.string.pl_timeout_seconds, "5:120:30", 0, 0, 1, R.string.pl_input_type, "t:1:?", 0, 0, 3, R.string.pl_use_html, "", 0, 0, 3, R.string.pl_pre_select_input, "", 0, 0));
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

	@Override
	public Object createInput() {
		return createDefaultArgs();
	}

	@Override
	public Integer getVersionCode() {
		return Integer.valueOf(5198);
	}

	public InputDialogSettings createDefaultArgs() {
		// Builds a new InputDialogSettings on each call, so no two callers share one default
		// argument object.
		return new InputDialogSettings(null, null, null, null, null, null, null, null, 255, null);
	}

	public InputDialogAction createTask(ExecuteService service, Action action, Bundle taskVars) {
		return new InputDialogAction(service, action, taskVars, this);
	}

	public NumberPickerHelper createEditor(ActionEdit actionEdit) {
		return new NumberPickerHelper(actionEdit, this);
	}
}
