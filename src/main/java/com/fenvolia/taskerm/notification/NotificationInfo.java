/*
 * Wraps a notification's package name, dismissible flag, texts, ids, numbers and string arrays in
 * an immutable value that answers the NotificationDetails queries. Values go in only through the
 * constructors; the flag-taking constructor nulls the chosen parameters and forwards the rest to
 * the full one. Showing the notification and building its title are both handed to
 * NotificationDetails.NotificationDetailsHelper with this object, and toString returns that built
 * title.
 */
package com.fenvolia.taskerm.notification;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NotificationInfo implements NotificationDetails {
    private final String packageName;
    private final boolean dismissible;
    private final String title;
    private final String text;
    private final String bigText;
    private final String subText;
    private final Long timestamp;
    private final String tag;
    private final String key;
    private final Integer icon;
    private final Integer progressValue;
    private final Integer progress;
    /**
     * The two array fields hold the arrays exactly as passed, and their getters hand out those
     * same references, so later changes to the arrays show through this object.
     */
    private final String[] progressMax;
    private final String[] extraTexts;
    private final Long extraKeys;

    @Override
    public String getAppName() {
        return this.packageName;
    }

    @Override
    public boolean isOngoing() {
        return this.dismissible;
    }

    /**
     * These details carry no URL.
     */
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public String getSubText() {
        return this.bigText;
    }

    @Override
    public String getTag() {
        return this.subText;
    }

    @Override
    public Long getTimestamp() {
        return this.extraKeys;
    }

    @Override
    public Long getNotificationId() {
        return this.timestamp;
    }

    @Override
    public String getChannelId() {
        return this.tag;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public Integer getPriority() {
        return this.icon;
    }

    @Override
    public Integer getColor() {
        return this.progressValue;
    }

    @Override
    public Integer getVisibility() {
        return this.progress;
    }

    @Override
    public String[] getLabels() {
        return this.progressMax;
    }

    @Override
    public String[] getKeywords() {
        return this.extraTexts;
    }

    @Override
    public String toString() {
        // The text comes from the helper's title building, so printing this object gives the same
        // string as buildNotificationTitle.
        return this.buildNotificationTitle();
    }

    /**
     * Every argument may be null except the boolean, and nothing is checked or copied here.
     */
    public NotificationInfo(String packageName, boolean dismissible, String title, String text, String bigText, String subText, Long timestamp, String tag, String key, Integer icon, Integer progressValue, Integer progress, String[] progressMax, String[] extraTexts, Long extraKeys) {
        super();
        this.packageName = packageName;
        this.dismissible = dismissible;
        this.title = title;
        this.text = text;
        this.bigText = bigText;
        this.subText = subText;
        this.timestamp = timestamp;
        this.tag = tag;
        this.key = key;
        this.icon = icon;
        this.progressValue = progressValue;
        this.progress = progress;
        this.progressMax = progressMax;
        this.extraTexts = extraTexts;
        this.extraKeys = extraKeys;
    }

    // Each set bit in flags replaces the matching parameter with null.
    public NotificationInfo(String packageName, boolean dismissible, String title, String text, String bigText, String subText, Long timestamp, String tag, String key, Integer icon, Integer progressValue, Integer progress, String[] progressMax, String[] extraTexts, Long extraKeys, int flags, DefaultConstructorMarker marker) {
        // Bits 1 and 2 are never tested, so packageName and dismissible always pass through
        // unchanged; for example, flags 12 (4 + 8) nulls only title and text and keeps every other
        // argument.
        this(packageName, dismissible,
                (flags & 4) != 0 ? (String) null : title,
                (flags & 8) != 0 ? (String) null : text,
                (flags & 16) != 0 ? (String) null : bigText,
                (flags & 32) != 0 ? (String) null : subText,
                (flags & 64) != 0 ? (Long) null : timestamp,
                (flags & 128) != 0 ? (String) null : tag,
                (flags & 256) != 0 ? (String) null : key,
                (flags & 512) != 0 ? (Integer) null : icon,
                (flags & 1024) != 0 ? (Integer) null : progressValue,
                (flags & 2048) != 0 ? (Integer) null : progress,
                (flags & 4096) != 0 ? (String[]) null : progressMax,
                (flags & 8192) != 0 ? (String[]) null : extraTexts,
                (flags & 16384) != 0 ? (Long) null : extraKeys);
    }

    public void show() {
        // Passes this object to the shared helper, which receives it through the
        // NotificationDetails getters.
        NotificationDetails.NotificationDetailsHelper.show(this);
    }

    public String buildNotificationTitle() {
        // Same helper call that toString relies on.
        return NotificationDetails.NotificationDetailsHelper.buildNotificationTitle(this);
    }
}
