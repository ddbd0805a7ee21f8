/*
 * Applier for long preferences that parses text with Kotlin's toLongOrNull.
 */
package com.fenvolia.taskerm.settings;

import android.content.SharedPreferences;

import kotlin.text.StringsKt;

final class LongPrefApplier extends PrefApplier<Long> {
	@Override
	public Class<Long> getValueClass() {
		return long.class;
	}

	@Override
	public Long parseValue(String value) {
		return parseLong(value);
	}

	public Long parseLong(String value) {
		// "3000000000" parses here, though it fails in IntPrefApplier. Text such as "1.0" or "abc"
		// gives null and leaves the editor unchanged.
		return StringsKt.toLongOrNull(value);
	}

	@Override
	public SharedPreferences.Editor putValue(SharedPreferences.Editor editor, String key, Long value) {
		return putLong(editor, key, value);
	}

	protected SharedPreferences.Editor putLong(SharedPreferences.Editor editor, String key, long value) {
		return editor.putLong(key, value);
	}

	@Override
	public Class<?>[] getSupportedTypes() {
		return new Class[]{Long.class};
	}
}
