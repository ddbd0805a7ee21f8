/*
 * An ArrayList of ExportAction. Its Object-typed contains, indexOf, lastIndexOf and remove forward
 * to typed overloads only when the argument is an ExportAction. Other arguments, including null,
 * give false or -1 without searching. size goes through getSize to ArrayList.size.
 */
package com.fenvolia.taskerm.datashare.export;

import java.util.ArrayList;

public final class ExportActionList extends ArrayList<ExportAction> {
    public ExportActionList() {}

    public int getSize() {
        return super.size();
    }

    public boolean contains(ExportAction action) {
        return super.contains(action);
    }

    public int indexOf(ExportAction action) {
        return super.indexOf(action);
    }

    public int lastIndexOf(ExportAction action) {
        return super.lastIndexOf(action);
    }

    @Override
    public final boolean contains(Object o) {
        if (o instanceof ExportAction) {
            return contains((ExportAction) o);
        }
        return false;
    }

    public boolean remove(ExportAction action) {
        return super.remove(action);
    }

    @Override
    public final int indexOf(Object o) {
        if (o instanceof ExportAction) {
            return indexOf((ExportAction) o);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (o instanceof ExportAction) {
            return lastIndexOf((ExportAction) o);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object o) {
        if (o instanceof ExportAction) {
            return remove((ExportAction) o);
        }
        return false;
    }

    @Override
    public final int size() {
        // getSize calls super.size(), not size(), which keeps this from recursing.
        return getSize();
    }
}
