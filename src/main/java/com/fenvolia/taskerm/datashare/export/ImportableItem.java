/*
 * Pairs a TaskerItem with the flag returned by getShared; both are fixed when the item is built
 * and never change.
 */
package com.fenvolia.taskerm.datashare.export;

import net.ixletro.android.taskerm.TaskerItem;

public final class ImportableItem {
    private final TaskerItem importable;
    private final boolean shared;

    public ImportableItem(TaskerItem importable, boolean shared) {
        this.importable = importable;
        this.shared = shared;
    }

    public final TaskerItem getImportable() {
        return importable;
    }

    public final boolean getShared() {
        return shared;
    }
}
