/*
 * Text setting stored under key adbwp with a default of 5555, passed as a string because
 * TextSetting holds String values.
 */
package com.fenvolia.taskerm.settings;

import android.app.Activity;

import net.ixletro.android.taskerm.R;

public final class AdbWifiPortSetting extends TextSetting {
	public AdbWifiPortSetting(Activity activity) {
		super(activity, "adbwp", String.valueOf(5555), R.id.settings_adb_wifi_port_label, R.string.dt_adb_wifi_port, R.id.adb_wifi_port_edit, new HelpInfo(R.id.button_adb_wifi_port_help, R.string.settings_help_adb_wifi_port));
	}
}
