/*
 * ArrayList of notification actions whose Object-typed lookup and removal methods accept only
 * NotificationActionBase arguments. The contains, indexOf, lastIndexOf and remove overrides check
 * the argument's type and then route to the typed methods, which call the ArrayList versions. For
 * any other type, including null, they return false or -1.
 */
package com.fenvolia.taskerm.notification;

import java.util.ArrayList;
import java.util.Collection;

public final class NotificationActionList extends ArrayList<NotificationActionBase> {
    public NotificationActionList(Collection<? extends NotificationActionBase> c) {
        super(c);
    }

    public NotificationActionList(NotificationActionBase... actions) {
        // Copies the varargs array into a mutable list through Kotlin's ArraysKt, then hands it to
        // the copying constructor. A call with no arguments gives an empty list.
        this((Collection) kotlin.collections.ArraysKt.toMutableList(actions));
    }

    public NotificationActionList() {
    }

    /**
     * Calls super.size() rather than size(). The size override calls count, so calling size here
     * would recurse without end.
     */
    public int count() {
        return super.size();
    }

    public boolean containsAction(NotificationActionBase element) {
        return super.contains(element);
    }

    public int indexOfAction(NotificationActionBase element) {
        return super.indexOf(element);
    }

    public int lastIndexOfAction(NotificationActionBase element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final boolean contains(Object o) {
        // A null argument fails instanceof, so contains(null) is false even if a null element was
        // added.
        if (o instanceof NotificationActionBase) {
            return this.containsAction((NotificationActionBase) o);
        }
        return false;
    }

    public boolean removeAction(NotificationActionBase element) {
        return super.remove(element);
    }

    @Override
    public final int indexOf(Object o) {
        if (o instanceof NotificationActionBase) {
            return this.indexOfAction((NotificationActionBase) o);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (o instanceof NotificationActionBase) {
            return this.lastIndexOfAction((NotificationActionBase) o);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object o) {
        if (o instanceof NotificationActionBase) {
            return this.removeAction((NotificationActionBase) o);
        }
        return false;
    }

    /**
     * Kept final so subclasses cannot break the size to count to super.size chain.
     */
    @Override
    public final int size() {
        return count();
    }
}
