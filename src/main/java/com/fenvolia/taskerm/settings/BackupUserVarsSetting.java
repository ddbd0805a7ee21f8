/*
 * Checkbox setting under key bkcuva, off by default, that shows a warning dialog whenever the box
 * becomes checked.
 */
package com.fenvolia.taskerm.settings;

import android.app.Activity;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.rx.RxUtils;

import kotlin.Unit;

import net.ixletro.android.taskerm.R;

public final class BackupUserVarsSetting extends CheckBoxSetting {
	public BackupUserVarsSetting(Activity activity) {
		super(activity, "bkcuva", false, R.id.settings_backup_user_vars, R.string.settings_backup_vars, R.id.backup_user_vars_checkbox, new HelpInfo(R.id.button_backup_user_vars_help, R.string.settings_help_backup_vars));
	}

	@Override
	public void onCheckChanged(boolean newValue) {
		super.onCheckChanged(newValue);
		// Unchecking only runs the base handler. The dialog reuses the help text, and its result
		// is dropped by the empty callback.
		if (!newValue) return;

		RxUtils.subscribeCompletableWithCallback(DialogFactory.showOkResDialog(getActivity(), R.string.warning_dialog_title, R.string.settings_help_backup_vars).ignoreElement(), getActivity(), () -> {
			return Unit.INSTANCE;
		});
	}
}
