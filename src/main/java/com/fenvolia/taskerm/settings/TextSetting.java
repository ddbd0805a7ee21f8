/*
 * Base for settings edited in an EditText. Values move between the view's text and a string
 * preference under the setting's key, with null replaced by an empty string at each entry point.
 */
package com.fenvolia.taskerm.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.Editable;
import android.widget.EditText;

public abstract class TextSetting extends ViewSetting<String, EditText> {
	public TextSetting(Activity activity, String key, String defaultValue, int labelId, int titleId, int viewId, HelpInfo helpInfo) {
		// A null default becomes "", so getDefaultValue never returns null; GoogleApiKeySetting
		// relies on this.
		super(activity, key, defaultValue == null ? "" : defaultValue, labelId, titleId, viewId, helpInfo);
	}

	protected void setText(EditText view, String value) {
		view.setText(value);
	}

	protected void writeString(SharedPreferences.Editor settingsEditor, String value) {
		settingsEditor.putString(this.getKey(), value);
	}

	protected String readString(SharedPreferences settings) {
		String value = settings.getString(this.getKey(), getDefaultValue());
		return value == null ? "" : value;
	}

	protected String readFromView(EditText view) {
		// An EditText whose Editable is null yields "" rather than null, so writeString always
		// receives a non-null string.
		String value = null;
		Editable text = view.getText();
		if (text != null) {
			value = text.toString();
		}
		if (value == null) value = "";
		return value;
	}

	@Override
	protected void writeToEditor(SharedPreferences.Editor settingsEditor, String value) {
		writeString(settingsEditor, value);
	}

	@Override
	protected void writeToView(EditText view, String value) {
		setText(view, value);
	}

	@Override
	protected String readFromPrefs(SharedPreferences settings) {
		return readString(settings);
	}
}
