package com.fenvolia.taskerm.inputoutput;

import java.util.ArrayList;

/**
 * The overrides accept only OutputEntry objects; anything else counts as absent, giving false or
 * -1.
 */
public final class OutputEntryList extends ArrayList<OutputEntry> {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    public int count() {
        return super.size();
    }

    public boolean containsEntry(OutputEntry entry) {
        return super.contains(entry);
    }

    public int indexOfEntry(OutputEntry obj) {
        return super.indexOf(obj);
    }

    public int lastIndexOfEntry(OutputEntry obj) {
        return super.lastIndexOf(obj);
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof OutputEntry) {
            return containsEntry((OutputEntry) obj);
        }
        return false;
    }

    public boolean removeEntry(OutputEntry entry) {
        return super.remove(entry);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof OutputEntry) {
            return indexOfEntry((OutputEntry) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof OutputEntry) {
            return lastIndexOfEntry((OutputEntry) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof OutputEntry) {
            return removeEntry((OutputEntry) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }

    /**
     * Entries are copied in list order, and duplicate names are passed on as they are.
     */
    public final void copyTo(OutputCollector<?> infos) {
        for (OutputEntry outputEntry : this) {
            infos.addValue(outputEntry.getName(), outputEntry.getValue());
        }
    }
}
