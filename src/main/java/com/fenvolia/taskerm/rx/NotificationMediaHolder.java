/*
 * Wraps a NotificationDetails and presents it by its URL: getDisplayText and toString both return
 * mediaInfo.getUrl().
 */
package com.fenvolia.taskerm.rx;

import com.fenvolia.taskerm.notification.NotificationDetails;

public final class NotificationMediaHolder {
    private final NotificationDetails mediaInfo;

    public NotificationMediaHolder(NotificationDetails notificationMediaInfo) {
        mediaInfo = notificationMediaInfo;
    }

    public final NotificationDetails getMediaInfo() {
        return this.mediaInfo;
    }

    public final String getDisplayText() {
        // No null check is made in the constructor, so a null details object fails here when text
        // is requested.
        return mediaInfo.getUrl();
    }

    @Override
    public String toString() {
        return getDisplayText();
    }
}
