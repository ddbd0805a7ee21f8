/*
 * Read-only view of a notification's fields, plus a nested helper that formats a one-line title
 * and publishes details on the Rx event bus. Only the helper has behavior, and it reads details
 * through this interface's getters.
 */
package com.fenvolia.taskerm.notification;

import com.fenvolia.taskerm.util.TextUtils2;
import com.fenvolia.taskerm.rx.EventBusRx;
import com.fenvolia.taskerm.rx.NotificationMediaHolder;

public interface NotificationDetails {
    String getTitle();

    String getText();

    String getSubText();

    Long getTimestamp();

    String getTag();

    Long getNotificationId();

    boolean isOngoing();

    String getAppName();

    String getChannelId();

    String getKey();

    Integer getPriority();

    Integer getColor();

    Integer getVisibility();

    String[] getLabels();

    String[] getKeywords();

    String getUrl();

    public final class NotificationDetailsHelper {
        public static String buildNotificationTitle(NotificationDetails notificationDetails) {
            // A null cleaned title becomes "unknown". Text and subtext are appended only when they
            // have text, each after " - ".
            String title = TextUtils2.cleanText(notificationDetails.getTitle(), "-");
            if (title == null) title = "unknown";
            String text = TextUtils2.cleanText(notificationDetails.getText(), "-");
            String subText = TextUtils2.cleanText(notificationDetails.getSubText(), "-");

            String notificationTitle = title;
            if (TextUtils2.hasText(text)) {
                notificationTitle += " - " + text;
            }
            if (TextUtils2.hasText(subText)) {
                notificationTitle += " - " + subText;
            }
            // The app name is prefixed last. A null app name becomes the literal "null" through
            // string concatenation. For example, app "Mail", title "Hi", empty text and subtext
            // "inbox" give "Mail - Hi - inbox", assuming cleanText leaves those values unchanged.
            notificationTitle = notificationDetails.getAppName() + " - " + notificationTitle;
            return notificationTitle;
        }

        public static void show(NotificationDetails notificationDetails) {
            // Wraps the details in a NotificationMediaHolder and posts it for event bus
            // subscribers.
            EventBusRx.post(new NotificationMediaHolder(notificationDetails));
        }
    }
}
