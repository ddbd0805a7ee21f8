/*
 * A growable ArrayList of License objects that can also look up an Android id by license key. The
 * Object overloads of contains, indexOf, lastIndexOf and remove test the type first and pass
 * License arguments on to the typed overloads. Any other type gives false or -1 without touching
 * the list. size() and remove(int) likewise route through getSize and removeAt to the ArrayList
 * methods. Because License keeps Object identity equality, these lookups match only the same
 * instance, not an equal-looking one.
 */
package com.fenvolia.taskerservercommon.license;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public final class LicenseList extends ArrayList<License> {
    public int getSize() {
        return super.size();
    }

    public int indexOf(License license) {
        return super.indexOf(license);
    }

    public int lastIndexOf(License license) {
        return super.lastIndexOf(license);
    }

    public License removeAt(int index) {
        return (License) super.remove(index);
    }

    @Override
    public final License remove(int index) {
        return removeAt(index);
    }

    public boolean contains(License license) {
        return super.contains(license);
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof License) {
            return contains((License) obj);
        }
        return false;
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof License) {
            return indexOf((License) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof License) {
            return lastIndexOf((License) obj);
        }
        return -1;
    }

    public boolean remove(License license) {
        return super.remove(license);
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof License) {
            return remove((License) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return getSize();
    }

    public LicenseList() {
    }

    /**
     * initialCapacity only sizes the backing storage; the list still starts empty.
     */
    public LicenseList(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Copies the elements of list in its iteration order.
     */
    public LicenseList(List<License> list) {
        super(list);
    }

    /**
     * Scans in list order and returns the androidId of the first license whose key equals key by
     * value, so with duplicate keys the earliest entry wins. The result can still be null if that
     * license has no Android id. A null key is rejected with an exception, and when no key matches
     * a NoSuchElementException is thrown.
     */
    public final String get(String key) throws Throwable {
        Intrinsics.checkParameterIsNotNull(key, "key");
        for (License license : this) {
            if (Intrinsics.areEqual((Object) license.getKey(), (Object) key)) {
                return license.getAndroidId();
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }
}
