/*
 * Id and display name of a notification channel group. The id ties channels to their group and is
 * used to create or delete that group.
 */
package com.fenvolia.taskerm.notification;

public final class NotificationGroup {
    private final String id;
    private final String name;

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public NotificationGroup(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
