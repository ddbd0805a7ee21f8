/*
 * Applier for boolean preferences that accepts only the exact strings true and false.
 */
package com.fenvolia.taskerm.settings;

import android.content.SharedPreferences;

final class BooleanPrefApplier extends PrefApplier<Boolean> {
	@Override
	public Class<Boolean> getValueClass() {
		// Reports the primitive class here, while getSupportedTypes lists the boxed Boolean class.
		return boolean.class;
	}

	@Override
	public Boolean parseValue(String value) {
		return parseBoolean(value);
	}

	/**
	 * Matching is case-sensitive: "True" or "1" yields null, so PrefApplier.applyValue leaves the
	 * editor unchanged.
	 */
	public Boolean parseBoolean(String value) {
		if ("true".equals(value)) {
			return true;
		} else if ("false".equals(value)) {
			return false;
		} else {
			return null;
		}
	}

	@Override
	public SharedPreferences.Editor putValue(SharedPreferences.Editor editor, String key, Boolean value) {
		return putBoolean(editor, key, value);
	}

	protected SharedPreferences.Editor putBoolean(SharedPreferences.Editor editor, String key, boolean value) {
		return editor.putBoolean(key, value);
	}

	@Override
	public Class<?>[] getSupportedTypes() {
		return new Class[]{Boolean.class};
	}
}
