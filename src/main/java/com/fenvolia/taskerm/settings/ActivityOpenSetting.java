/*
 * Maps the authority of the launching intent's data URI to a system settings screen and starts it,
 * then finishes itself in every case. Only the accounts authority is recognised; any other
 * authority shows a long toast instead.
 */
package com.fenvolia.taskerm.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.TextUtils2;

/**
 * Opens the settings screen selected by the authority of the intent's data URI, then finishes.
 */
public final class ActivityOpenSetting extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The finally block runs finish() on the early returns for a missing URI or authority, and
		// also when startActivity throws.
		try {
			final Uri uri = getIntent().getData();
			if (uri == null) return;
			final String authority = uri.getAuthority();
			if (authority == null) return;

			switch (authority) {
				case "accounts": {
					startActivity(new Intent(Settings.ACTION_SYNC_SETTINGS));
					break;
				}
				default:
					TextUtils2.showLongToast("Invalid setting: " + authority, ContextUtils.getTaskerApp(this));
			}
		} finally {
			finish();
		}
	}
}
