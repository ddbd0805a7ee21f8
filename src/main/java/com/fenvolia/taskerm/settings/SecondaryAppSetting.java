package com.fenvolia.taskerm.settings;

import android.app.Activity;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.SecondaryAppSetupKt;

import kotlin.Unit;

import net.ixletro.android.taskerm.R;

public final class SecondaryAppSetting extends CheckBoxSetting {
	public SecondaryAppSetting(Activity activity) {
		super(activity, "saena", true, R.id.secondary_app_enabled_label, R.string.secondary_app_enabled_label, R.id.secondary_app_enabled_checkbox, new HelpInfo(R.id.button_secondary_app_enabled_help, R.string.settings_help_secondary_app_enabled_export));
	}

	/**
	 * Every toggle, on or off, enables or disables the secondary app through SecondaryAppSetupKt.
	 * The completion result is ignored.
	 */
	@Override
	public void onCheckChanged(boolean newValue) {
		super.onCheckChanged(newValue);
		RxUtils.subscribeCompletableWithCallback(SecondaryAppSetupKt.enableSecondaryApp(getActivity(), newValue), getActivity(), () -> {
			return Unit.INSTANCE;
		});
	}
}
