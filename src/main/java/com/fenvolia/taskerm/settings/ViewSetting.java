/*
 * Base for one setting shown in an activity: it holds the preference key, default value and layout
 * ids, and finds its view by id. Four abstract hooks move the value between view and preferences.
 * saveToEditor reads the view and writes the editor, and loadFromPrefs reads the preferences and
 * writes the view.
 */
package com.fenvolia.taskerm.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

public abstract class ViewSetting<TValue, TView extends View> {
	private final Activity activity;

	private final String key;

	/**
	 * labelId, titleId and helpInfo are only stored and exposed through getters in this class.
	 */
	private final int labelId;

	private final int titleId;

	private final int viewId;

	private final TValue defaultValue;

	private final HelpInfo helpInfo;

	public ViewSetting(Activity activity, String key, TValue defaultValue, int labelId, int titleId, int viewId, HelpInfo helpInfo) {
		this.activity = activity;
		this.key = key;
		this.defaultValue = defaultValue;
		this.labelId = labelId;
		this.titleId = titleId;
		this.viewId = viewId;
		this.helpInfo = helpInfo;
	}

	public final Activity getActivity() {
		return this.activity;
	}

	public final String getKey() {
		return this.key;
	}

	public final TValue getDefaultValue() {
		return this.defaultValue;
	}

	public final int getLabelId() {
		return this.labelId;
	}

	public final int getTitleId() {
		return this.titleId;
	}

	public final int getViewId() {
		return this.viewId;
	}

	public final HelpInfo getHelpInfo() {
		return this.helpInfo;
	}

	@SuppressWarnings("WeakerAccess")
	public final TView findView() {
		// noinspection unchecked
		return (TView) this.activity.findViewById(this.viewId);
	}

	@SuppressWarnings("Duplicates")
	public final void saveToEditor(SharedPreferences.Editor settingsEditor) {
		final TView view = findView();
		// No view means no write, so a setting whose layout is not shown leaves its stored value
		// untouched.
		if (view == null) return;
		writeToEditor(settingsEditor, readFromView(view));
	}

	@SuppressWarnings("Duplicates")
	public final void loadFromPrefs(SharedPreferences settingsEditor) {
		final TView view = findView();
		if (view == null) return;
		writeToView(view, readFromPrefs(settingsEditor));
	}

	protected abstract TValue readFromView(TView view);

	protected abstract void writeToEditor(SharedPreferences.Editor settingsEditor, TValue value);

	protected abstract void writeToView(TView view, TValue value);

	protected abstract TValue readFromPrefs(SharedPreferences settings);
}
