/*
 * Base for settings backed by a CheckBox. Reading preferences uses getBoolean with the setting's
 * default, and reading the view uses isChecked. Check changes reach the overridable onCheckChanged
 * hook once writeToView has installed the listener.
 */
package com.fenvolia.taskerm.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public abstract class CheckBoxSetting extends ViewSetting<Boolean, CheckBox> {
	public CheckBoxSetting(Activity activity, String key, boolean defaultValue, int labelId, int titleId, int viewId, HelpInfo helpInfo) {
		super(activity, key, defaultValue, labelId, titleId, viewId, helpInfo);
	}

	// Only attaches the change listener; the checked state of the view is not set here.
	protected void setCheckListener(CheckBox view, boolean newValue) {
		// Each call replaces the previous listener, so repeated loads do not stack handlers. The
		// listener's own newValue shadows the method parameter.
		view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton compoundButton, boolean newValue) {
				onCheckChanged(newValue);
			}
		});
	}

	/**
	 * Empty hook, called on every check change after loadFromPrefs has run writeToView. The
	 * subclasses shown call super first.
	 */
	public void onCheckChanged(boolean newValue) {

	}

	protected Boolean readBoolean(SharedPreferences settings) {
		return settings.getBoolean(this.getKey(), getDefaultValue());
	}

	@Override
	protected Boolean readFromView(CheckBox view) {
		return view.isChecked();
	}

	protected void writeBoolean(SharedPreferences.Editor settingsEditor, boolean value) {}

	@Override
	protected void writeToEditor(SharedPreferences.Editor settingsEditor, Boolean value) {
		writeBoolean(settingsEditor, value);
	}

	@Override
	protected void writeToView(CheckBox view, Boolean value) {
		setCheckListener(view, value);
	}

	@Override
	protected Boolean readFromPrefs(SharedPreferences settings) {
		return readBoolean(settings);
	}
}
