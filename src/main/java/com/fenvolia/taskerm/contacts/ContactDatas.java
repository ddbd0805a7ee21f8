/*
 * An ArrayList of ContactData that adds typed overloads of contains, indexOf, lastIndexOf and
 * remove. The Object-typed overrides forward to those overloads only when the argument is a
 * ContactData. Any other argument returns false or -1 without searching the list. size goes
 * through getSize, and remove(int) through removeAt, to the ArrayList implementations.
 */
package com.fenvolia.taskerm.contacts;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public final class ContactDatas extends ArrayList<ContactData> {
    public boolean contains(ContactData data) {
        return super.contains(data);
    }

    @Override
    public final boolean contains(Object o) {
        if (o instanceof ContactData) {
            return contains((ContactData) o);
        }
        // A null argument also ends here, because instanceof is false for null.
        return false;
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(ContactData data) {
        return super.indexOf(data);
    }

    @Override
    public final int indexOf(Object o) {
        if (o instanceof ContactData) {
            return indexOf((ContactData) o);
        }
        return -1;
    }

    public int lastIndexOf(ContactData data) {
        return super.lastIndexOf(data);
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (o instanceof ContactData) {
            return lastIndexOf((ContactData) o);
        }
        return -1;
    }

    @Override
    public final ContactData remove(int i) {
        // Routed through removeAt, which calls super.remove(int); calling this.remove(int) there
        // would recurse.
        return removeAt(i);
    }

    public boolean remove(ContactData data) {
        return super.remove(data);
    }

    @Override
    public final boolean remove(Object o) {
        if (o instanceof ContactData) {
            return remove((ContactData) o);
        }
        return false;
    }

    public ContactData removeAt(int i) {
        return super.remove(i);
    }

    @Override
    public final int size() {
        // getSize must keep calling super.size(); calling size() from it would loop forever.
        return getSize();
    }

    public ContactDatas(int i) {
        super(i);
    }

    public ContactDatas() {}

    /**
     * Copy constructor; ContactQueries uses it to wrap each mime-type bucket into a group.
     */
    public ContactDatas(List<ContactData> c) {
        super(c);
    }
}
