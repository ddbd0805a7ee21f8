/*
 * Key-value pair whose value keeps its runtime type; it is packed together with a type name and
 * later written to a preferences editor through the matching PrefApplier. Built from a value, it
 * takes the name from SettingHandlers.getTypeNames by value class. Unpacked, it takes the name
 * from the packed "t" entry. applyToEditor resolves that name through SettingHandlers.getHandlers.
 */
package com.fenvolia.taskerm.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import net.ixletro.android.taskerm.KeyValuePackable;
import net.ixletro.android.taskerm.PackedObject;

@SuppressWarnings("WeakerAccess")
public final class TypedSetting extends KeyValuePackable {
	private String settingType;

	private Object value;

	public TypedSetting(Context c, String key, Object value) {
		super(c, key, value == null ? null : value.toString());
		this.value = value;
		// If the value's class has no type name, settingType stays null. pack then returns an
		// empty object and applyToEditor does nothing.
		if (value != null) settingType = (String) SettingHandlers.getTypeNames().get(value.getClass());
	}

	public TypedSetting(Context c, PackedObject packedObject) {
		super(c, packedObject);
		String t = packedObject.getString("t");
		if (t != null) settingType = t;
	}

	@Override
	public PackedObject pack(int i) {
		PackedObject empty = new PackedObject(new Bundle());
		if (value == null || settingType == null) {
			return empty;
		}
		PackedObject base = super.pack(i);
		// "t" holds the setting type name
		base.putString("t", settingType);
		return base;
	}

	public final void applyToEditor(SharedPreferences.Editor editor) {
		String key = getKey();
		if (key == null) return;

		String sValue = getValue();
		if (sValue == null) return;

		if (settingType == null) return;
		PrefApplier<?> applier = (PrefApplier<?>) SettingHandlers.getHandlers().get(settingType);
		if (applier == null) return;

		applier.applyValue(editor, key, sValue);
	}

	@Override
	public String getTypeName() {
		return "Setting";
	}
}
