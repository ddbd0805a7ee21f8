/*
 * Dialog message that also carries the chosen items, both as values and as their indexes. Each
 * list must be non-null.
 */
package com.fenvolia.taskerm.dialog;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ItemSelectionMessage<T> extends MessageHolder<DialogMessage> {


    private final List<T> selectedItems;
    private final List<Integer> selectedIndexes;

    public ItemSelectionMessage(final DialogMessage message, final List<? extends T> selectedItems, final List<Integer> selectedIndexes) {
        super(message, null);

        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(selectedItems,"selectedItems");
        Intrinsics.checkNotNullParameter(selectedIndexes,"selectedIndexes");

        // The cast only narrows the wildcard type and keeps the same list object, so later changes
        // to that list show through getSelectedItems.
        this.selectedItems = (List<T>) selectedItems;
        this.selectedIndexes = selectedIndexes;
    }

    public final List<T> getSelectedItems() {
        return this.selectedItems;
    }

    public final List<Integer> getSelectedIndexes() {
        return this.selectedIndexes;
    }
}
