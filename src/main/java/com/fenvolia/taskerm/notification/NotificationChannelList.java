/*
 * ArrayList of channel infos with the same type-checked lookups as NotificationActionList.
 * contains, indexOf, lastIndexOf and remove pass NotificationChannelInfo arguments to the typed
 * methods. For any other type, including null, they answer false or -1.
 */
package com.fenvolia.taskerm.notification;

import java.util.ArrayList;

public final class NotificationChannelList extends ArrayList<NotificationChannelInfo> {
    public NotificationChannelList() {
    }

    /**
     * Calls super.size() because size delegates here, and going through size would loop forever.
     */
    public int count() {
        return super.size();
    }

    public boolean containsChannel(NotificationChannelInfo element) {
        return super.contains(element);
    }

    public int indexOfChannel(NotificationChannelInfo element) {
        return super.indexOf(element);
    }

    public int lastIndexOfChannel(NotificationChannelInfo element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final boolean contains(Object o) {
        // Elements are compared with ArrayList's equals-based search. NotificationChannelInfo does
        // not override equals, so matching is by reference.
        if (o instanceof NotificationChannelInfo) {
            return this.containsChannel((NotificationChannelInfo) o);
        }
        return false;
    }

    public boolean removeChannel(NotificationChannelInfo element) {
        return super.remove(element);
    }

    @Override
    public final int indexOf(Object o) {
        if (o instanceof NotificationChannelInfo) {
            return this.indexOfChannel((NotificationChannelInfo) o);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (o instanceof NotificationChannelInfo) {
            return this.lastIndexOfChannel((NotificationChannelInfo) o);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object o) {
        if (o instanceof NotificationChannelInfo) {
            return this.removeChannel((NotificationChannelInfo) o);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }
}
