/*
 * Ordered list of view settings that loads or saves every entry in one pass and reports whether
 * data sharing is enabled. Its lookup and removal overrides reject any argument that is not a
 * ViewSetting, including null, before reaching ArrayList. Both size and getCount resolve to
 * ArrayList's own count. The companion reads the share flag from the app preferences under the key
 * that ShareDataSetting writes.
 */
package com.fenvolia.taskerm.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

import net.ixletro.android.taskerm.AppUtil;

public final class SettingList extends ArrayList<ViewSetting<?, ?>> {
	public SettingList(ViewSetting<?, ?>... settings) {
		// The varargs array is copied into a new list, so later changes to the array do not affect
		// this list.
		super(kotlin.collections.ArraysKt.toMutableList(settings));
	}

	public int getCount() {
		// Must call super.size(): size() delegates here, so calling size() instead would recurse
		// without end.
		return super.size();
	}

	@SuppressWarnings("Duplicates")
	public boolean containsSetting(ViewSetting setting) {
		return super.contains(setting);
	}

	@SuppressWarnings("Duplicates")
	public int indexOfSetting(ViewSetting setting) {
		return super.indexOf(setting);
	}

	@SuppressWarnings("Duplicates")
	public int lastIndexOfSetting(ViewSetting setting) {
		return super.lastIndexOf(setting);
	}

	@SuppressWarnings({"ConstantConditions", "SuspiciousMethodCalls", "Duplicates"})
	@Override
	public final boolean contains(Object o) {
		if (o instanceof ViewSetting) {
			return containsSetting((ViewSetting) o);
		} else {
			return false;
		}
	}

	@SuppressWarnings("Duplicates")
	public boolean removeSetting(ViewSetting setting) {
		return super.remove(setting);
	}

	@SuppressWarnings({"ConstantConditions", "SuspiciousMethodCalls", "Duplicates"})
	@Override
	public final int indexOf(Object o) {
		if (o instanceof ViewSetting) {
			return indexOfSetting((ViewSetting) o);
		} else {
			return -1;
		}
	}

	@SuppressWarnings({"ConstantConditions", "SuspiciousMethodCalls", "Duplicates"})
	@Override
	public final int lastIndexOf(Object o) {
		if (o instanceof ViewSetting) {
			return lastIndexOfSetting((ViewSetting) o);
		} else {
			return -1;
		}
	}

	@SuppressWarnings({"ConstantConditions", "SuspiciousMethodCalls", "Duplicates"})
	@Override
	public final boolean remove(Object o) {
		if (o instanceof ViewSetting) {
			return removeSetting((ViewSetting) o);
		} else {
			return false;
		}
	}

	@SuppressWarnings("Duplicates")
	@Override
	public final int size() {
		return getCount();
	}

	/**
	 * Calls getter on each setting in list order and appends only non-null results, so the target
	 * list may grow by fewer items than this list holds.
	 */
	public final <T> void collectNonNull(ArrayList<T> list, Function1<? super ViewSetting<?, ?>, ? extends T> getter) {
		for (ViewSetting<?, ?> setting : this) {
			T item = getter.invoke(setting);
			if (item == null) continue;
			list.add(item);
		}
	}

	@SuppressWarnings("unchecked")
	public final void loadAll(SharedPreferences settings) {
		for (ViewSetting<?, ?> setting : this) {
			setting.loadFromPrefs(settings);
		}
	}

	@SuppressWarnings("Convert2MethodRef")
	public final void saveAll(SharedPreferences.Editor settingsEditor) {
		for (ViewSetting<?, ?> setting : this) {
			setting.saveToEditor(settingsEditor);
		}
	}

	/**
	 * Returns true when the sExps key has never been written.
	 */
	public static final boolean isShareDataEnabled(Context context) {
		return Companion.isShareDataEnabled(context);
	}

	public static final Companion Companion = new Companion();

	public static final class Companion {
		private Companion() {

		}

		private SharedPreferences loadPrefs(Context c) {
			return AppUtil.getPrefs(c);
		}

		private boolean getBooleanPref(Context c, String key, boolean defaultValue) {
			return loadPrefs(c).getBoolean(key, defaultValue);
		}

		public final boolean isShareDataEnabled(Context c) {
			return getBooleanPref(c, "sExps", true);
		}
	}
}
