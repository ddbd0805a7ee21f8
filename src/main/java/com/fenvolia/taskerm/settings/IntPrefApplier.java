/*
 * Applier for int preferences that parses text with Kotlin's toIntOrNull.
 */
package com.fenvolia.taskerm.settings;

import android.content.SharedPreferences;

import kotlin.text.StringsKt;

final class IntPrefApplier extends PrefApplier<Integer> {
	@Override
	public Class<Integer> getValueClass() {
		return int.class;
	}

	@Override
	public Integer parseValue(String value) {
		return parseInt(value);
	}

	public Integer parseInt(String value) {
		// Non-numeric or out-of-range text gives null, so applyValue writes nothing. For example,
		// "3000000000" exceeds the int range, while "42" is stored as 42.
		return StringsKt.toIntOrNull(value);
	}

	@Override
	public SharedPreferences.Editor putValue(SharedPreferences.Editor editor, String key, Integer value) {
		return putInt(editor, key, value);
	}

	protected SharedPreferences.Editor putInt(SharedPreferences.Editor editor, String key, int value) {
		return editor.putInt(key, value);
	}

	@Override
	public Class<?>[] getSupportedTypes() {
		return new Class[]{Integer.class};
	}
}
