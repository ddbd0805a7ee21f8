/*
 * Checkbox setting under key sExps, on by default. SettingList.isShareDataEnabled reads the same
 * key with the same default of true.
 */
package com.fenvolia.taskerm.settings;

import android.app.Activity;

import net.ixletro.android.taskerm.R;

public final class ShareDataSetting extends CheckBoxSetting {
	public ShareDataSetting(Activity activity) {
		super(activity, "sExps", true, R.id.share_tasker_data_after_export_label, R.string.share_tasker_data_after_export_label, R.id.share_tasker_data_after_export_checkbox, new HelpInfo(R.id.button_share_tasker_data_after_export_help, R.string.settings_help_share_tasker_data_after_export));
	}
}
