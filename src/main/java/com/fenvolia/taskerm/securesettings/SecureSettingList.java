/*
 * ArrayList of SettingChange whose Object-typed lookup and removal first check the argument's
 * type. Anything that is not a SettingChange yields false or -1 without a search. Otherwise the
 * call goes to a typed helper that uses ArrayList's own implementation.
 */
package com.fenvolia.taskerm.securesettings;

import java.util.ArrayList;

public final class SecureSettingList extends ArrayList<SettingChange> {

    public boolean containsItem(SettingChange settingChange) {
        return super.contains(settingChange);
    }

    public int count() {
        return super.size();
    }

    public boolean removeItem(SettingChange settingChange) {
        return super.remove(settingChange);
    }

    public int indexOfItem(SettingChange settingChange) {
        return super.indexOf(settingChange);
    }

    public int lastIndexOfItem(SettingChange settingChange) {
        return super.lastIndexOf(settingChange);
    }

    @Override
    public final boolean contains(Object obj) {
        // A null argument also fails instanceof, so contains(null) is false even when the list
        // holds a null entry.
        if (!(obj instanceof SettingChange)) {
            return false;
        }
        return containsItem((SettingChange) obj);
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof SettingChange)) {
            return -1;
        }
        return indexOfItem((SettingChange) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof SettingChange)) {
            return -1;
        }
        return lastIndexOfItem((SettingChange) obj);
    }

    /**
     * Only remove(Object) is overridden; remove(int), which removes by index, is untouched.
     */
    @Override
    public final boolean remove(Object obj) {
        if (!(obj instanceof SettingChange)) {
            return false;
        }
        return removeItem((SettingChange) obj);
    }


    @Override
    public final int size() {
        return count();
    }
}
