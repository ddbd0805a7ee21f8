/*
 * An immutable value pairing a mime type with the activity that opens entries of that type and the
 * contact rows of that type. ContactQueries.getContactGroups builds these values.
 */
package com.fenvolia.taskerm.contacts;

import android.content.pm.ActivityInfo;

public final class ContactGroup {
    private final String mimetype;
    private final ActivityInfo activityInfo;
    private final ContactDatas contacts;

    public ContactGroup(String mimetype, ActivityInfo activityInfo, ContactDatas contacts) {
        this.mimetype = mimetype;
        this.activityInfo = activityInfo;
        this.contacts = contacts;
    }

    public final String getMimeType() {
        return mimetype;
    }

    public final ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    /**
     * Returns the same list given to the constructor, so changes made to it show through the
     * group.
     */
    public final ContactDatas getContacts() {
        return contacts;
    }
}
