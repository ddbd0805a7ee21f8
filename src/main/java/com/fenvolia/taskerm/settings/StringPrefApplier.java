/*
 * Applier for string preferences that stores the text as given.
 */
package com.fenvolia.taskerm.settings;

import android.content.SharedPreferences;

final class StringPrefApplier extends PrefApplier<String> {
	@Override
	public Class<String> getValueClass() {
		return String.class;
	}

	@Override
	public String parseValue(String value) {
		return parseString(value);
	}

	public String parseString(String value) {
		// Performs no conversion, so the only value applyValue skips is null. An empty string is
		// stored as an empty string.
		return value;
	}

	@Override
	public SharedPreferences.Editor putValue(SharedPreferences.Editor editor, String key, String value) {
		return putString(editor, key, value);
	}

	protected SharedPreferences.Editor putString(SharedPreferences.Editor editor, String key, String value) {
		return editor.putString(key, value);
	}

	@Override
	public Class<?>[] getSupportedTypes() {
		// Unlike the numeric appliers, the value class and the supported type are the same class
		// here.
		return new Class[]{String.class};
	}
}
