/*
 * A growable ArrayList of DataShareMainInfo used as the share list in several responses. The
 * Object overloads of contains, indexOf, lastIndexOf and remove check the type and delegate to the
 * typed overloads. Other types yield false or -1 without reaching the list. size() and remove(int)
 * pass through getSize and removeAt to the ArrayList methods. Since DataShareMainInfo has no
 * equals, matching is by instance.
 */
package com.fenvolia.taskerservercommon.response;

import java.util.ArrayList;
import java.util.List;

public final class DataShareMainInfos extends ArrayList<DataShareMainInfo> {
    public int getSize() {
        return super.size();
    }

    public int indexOf(DataShareMainInfo dataShareMainInfo) {
        return super.indexOf(dataShareMainInfo);
    }

    public int lastIndexOf(DataShareMainInfo dataShareMainInfo) {
        return super.lastIndexOf(dataShareMainInfo);
    }

    /**
     * Removes and returns the element at index, shifting later elements left. An index out of
     * range throws as ArrayList does.
     */
    public DataShareMainInfo removeAt(int index) {
        return (DataShareMainInfo) super.remove(index);
    }

    @Override
    public final DataShareMainInfo remove(int index) {
        return removeAt(index);
    }

    public boolean contains(DataShareMainInfo dataShareMainInfo) {
        return super.contains(dataShareMainInfo);
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof DataShareMainInfo) {
            return contains((DataShareMainInfo) obj);
        }
        return false;
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof DataShareMainInfo) {
            return indexOf((DataShareMainInfo) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof DataShareMainInfo) {
            return lastIndexOf((DataShareMainInfo) obj);
        }
        return -1;
    }

    public boolean remove(DataShareMainInfo dataShareMainInfo) {
        return super.remove(dataShareMainInfo);
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof DataShareMainInfo) {
            return remove((DataShareMainInfo) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return getSize();
    }

    public DataShareMainInfos() {
    }

    /**
     * Copies the elements of other in its iteration order.
     */
    public DataShareMainInfos(List<DataShareMainInfo> other) {
        super(other);
    }
}
