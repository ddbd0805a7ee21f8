/*
 * Applier for float preferences that parses text with Kotlin's toFloatOrNull.
 */
package com.fenvolia.taskerm.settings;

import android.content.SharedPreferences;

import kotlin.text.StringsKt;

final class FloatPrefApplier extends PrefApplier<Float> {
	@Override
	public Class<Float> getValueClass() {
		return float.class;
	}

	@Override
	public Float parseValue(String value) {
		return parseFloat(value);
	}

	public Float parseFloat(String value) {
		// Returns null for text that is not a valid number, such as "abc", so nothing is written.
		// "1.5" becomes 1.5f and is stored with putFloat.
		return StringsKt.toFloatOrNull(value);
	}

	@Override
	public SharedPreferences.Editor putValue(SharedPreferences.Editor editor, String key, Float value) {
		return putFloat(editor, key, value);
	}

	protected SharedPreferences.Editor putFloat(SharedPreferences.Editor editor, String key, float value) {
		return editor.putFloat(key, value);
	}

	@Override
	public Class<?>[] getSupportedTypes() {
		return new Class[]{Float.class};
	}
}
