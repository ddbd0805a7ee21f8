/*
 * Base for typed converters that parse a text value and write it to a SharedPreferences editor
 * under a given key.
 */
package com.fenvolia.taskerm.settings;

import android.content.SharedPreferences;

public abstract class PrefApplier<T> {
	public abstract Class<T> getValueClass();

	public abstract T parseValue(String value);

	protected abstract SharedPreferences.Editor putValue(SharedPreferences.Editor editor, String key, T value);

	public Class<?>[] getSupportedTypes() {
		return new Class<?>[0];
	}

	/**
	 * A null parse result means the text was invalid for the type; the editor is then returned
	 * untouched. The same editor is returned either way.
	 */
	public final SharedPreferences.Editor applyValue(SharedPreferences.Editor editor, String key, String value) {
		T parsed = parseValue(value);
		return parsed == null ? editor : putValue(editor, key, parsed);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		Class<?> otherClass = other == null ? null : other.getClass();
		return getClass().equals(otherClass);
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
