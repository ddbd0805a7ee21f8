/*
 * Checkbox setting under key nfcda, on by default, that passes every check change to
 * NfcUtils.setNfcEnabled.
 */
package com.fenvolia.taskerm.settings;

import android.app.Activity;

import com.fenvolia.taskerm.nfc.NfcUtils;
import com.fenvolia.taskerm.rx.RxUtils;

import kotlin.Unit;

import net.ixletro.android.taskerm.R;

public final class NfcDetectionSetting extends CheckBoxSetting {
	public NfcDetectionSetting(Activity activity) {
		super(activity, "nfcda", true, R.id.nfc_detection_enabled_label, R.string.nfc_detection_enabled_label, R.id.nfc_detection_enabled_checkbox, new HelpInfo(R.id.button_nfc_detection_enabled_help, R.string.settings_help_nfc_detection_enabled_export));
	}

	@Override
	public void onCheckChanged(boolean newValue) {
		super.onCheckChanged(newValue);
		// Runs for both checking and unchecking; the completion callback does nothing beyond
		// returning Unit.
		RxUtils.subscribeCompletableWithCallback(NfcUtils.setNfcEnabled(getActivity(), newValue), getActivity(), () -> {
			return Unit.INSTANCE;
		});
	}
}
