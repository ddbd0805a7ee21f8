/*
 * Text setting under key gak; the TextSetting constructor turns its null default into an empty
 * string.
 */
package com.fenvolia.taskerm.settings;

import android.app.Activity;

import net.ixletro.android.taskerm.R;

public final class GoogleApiKeySetting extends TextSetting {
	public GoogleApiKeySetting(Activity activity) {
		super(activity, "gak", null, R.id.settings_google_api_key_label, R.string.dt_google_api_key, R.id.google_api_key_edit, new HelpInfo(R.id.button_google_api_key_help, R.string.settings_help_google_api_key));
	}
}
