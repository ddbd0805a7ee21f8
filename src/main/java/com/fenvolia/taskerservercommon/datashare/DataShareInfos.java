/*
 * A list of DataShareInfoWithUrl entries built on ArrayList. The Object overloads of contains,
 * indexOf, lastIndexOf and remove first check the argument's type. Anything else, null included,
 * gets false or -1 even if the list holds a null. Matching arguments go to the typed overloads and
 * then to ArrayList. size and removeItem route through getSize and removeAt.
 */
package com.fenvolia.taskerservercommon.datashare;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class DataShareInfos extends ArrayList<DataShareInfoWithUrl> {

    public int getSize() {
        return super.size();
    }

    public final DataShareInfoWithUrl removeItem(int i) {
        return removeAt(i);
    }

    public boolean contains(DataShareInfoWithUrl element) {
        return super.contains(element);
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof DataShareInfoWithUrl) {
            return contains((DataShareInfoWithUrl) obj);
        }
        return false;
    }

    public int indexOf(DataShareInfoWithUrl element) {
        return super.indexOf(element);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof DataShareInfoWithUrl) {
            return indexOf((DataShareInfoWithUrl) obj);
        }
        return -1;
    }

    public int lastIndexOf(DataShareInfoWithUrl element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof DataShareInfoWithUrl) {
            return lastIndexOf((DataShareInfoWithUrl) obj);
        }
        return -1;
    }

    /**
     * Returns the removed entry; an index outside 0 to size-1 throws IndexOutOfBoundsException
     * from ArrayList.
     */
    public DataShareInfoWithUrl removeAt(int i) {
        return super.remove(i);
    }

    public boolean remove(DataShareInfoWithUrl element) {
        return super.remove(element);
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof DataShareInfoWithUrl) {
            return remove((DataShareInfoWithUrl) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return getSize();
    }

    public DataShareInfos() {
    }

    /**
     * Copies the given list's entries. super(list) runs before the null check, so a null list
     * fails inside ArrayList first.
     */
    public DataShareInfos(List<DataShareInfoWithUrl> list) {
        super(list);
        Intrinsics.checkNotNullParameter(list, "list");
    }
}
