/*
 * Immutable description of a notification channel that can be turned into an Android
 * NotificationChannel and registered together with its group. toNotificationChannel maps each
 * optional field onto the channel, and createChannel uses it to create the group and channel when
 * they are missing. The mask-taking constructor fills in defaults for skipped parameters, and the
 * shorter constructors rely on it with fixed masks.
 */
package com.fenvolia.taskerm.notification;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.fenvolia.taskerm.util.ContextPermissions;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NotificationChannelInfo {
    private final String channelId;
    private final String channelName;
    private final String description;
    private int importance;
    private final Integer lightColor;
    private final long[] vibrationPattern;
    private final boolean bypassDnd;
    private final Integer lockscreenVisibility;
    private final boolean showBadge;
    private final Uri sound;
    /**
     * Must be non-null before toNotificationChannel or createChannel runs, because both read its
     * id. The defaulting constructors give it the default user group.
     */
    private NotificationGroup group;

    public final String getChannelId() {
        return this.channelId;
    }

    public final NotificationGroup getGroup() {
        return this.group;
    }

    public final NotificationChannel toNotificationChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(this.channelId, (CharSequence) this.channelName, this.importance);
        notificationChannel.setDescription(this.description);
        // Lights are on exactly when a color is given, so a null color leaves lights disabled.
        notificationChannel.enableLights(this.lightColor != null ? true : false);
        if (this.lightColor != null) {
            notificationChannel.setLightColor(this.lightColor.intValue());
        }

        if (this.vibrationPattern != null) {
            boolean isEmpty = false;
            // A null or empty pattern leaves vibration settings at the channel's defaults. For
            // example, {0, 1000, 100, 1000} turns vibration on with that pattern.
            if (this.vibrationPattern.length == 0) {
                isEmpty = true;
            }

            if (!isEmpty) {
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(this.vibrationPattern);
            }
        }

        notificationChannel.setBypassDnd(this.bypassDnd);
        if (this.lockscreenVisibility != null) {
            notificationChannel.setLockscreenVisibility(this.lockscreenVisibility.intValue());
        }

        notificationChannel.setShowBadge(this.showBadge);
        // The sound is always set with the shared TaskerNotification audio attributes, even when
        // the URI is null.
        notificationChannel.setSound(this.sound, TaskerNotification.Companion.getAudioAttributes());
        notificationChannel.setGroup(this.group.getId());
        return notificationChannel;
    }

    /**
     * Always returns the locally built channel, never the system's copy. It is registered only
     * when channel notifications are enabled, no channel with this id exists yet and a manager is
     * available.
     */
    public final NotificationChannel createChannel(Context context) {
        NotificationChannel channel = this.toNotificationChannel();
        if (!NotificationsKt.isChannelNotificationsEnabled(context)) {
            return channel;
        } else {
            String id = channel.getId();
            // An existing channel is left untouched, so changes to this info do not reach a
            // channel that was already created.
            if (NotificationChannelHelper.channelExists(context, id)) {
                return channel;
            } else {
                NotificationManager manager = NotificationsKt.getNotificationManager(context);
                if (manager != null) {
                    // The group is created before the channel so that the group id set in
                    // toNotificationChannel refers to a registered group.
                    manager.createNotificationChannelGroup(new NotificationChannelGroup(this.group.getId(), (CharSequence) this.group.getName()));
                    manager.createNotificationChannel(channel);
                    return channel;
                } else {
                    return channel;
                }
            }
        }
    }

    public NotificationChannelInfo(String channelId, String channelName, String description, int importance, Integer lightColor, long[] vibrationPattern, boolean bypassDnd, Integer lockscreenVisibility, boolean showBadge, Uri sound, NotificationGroup group) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.description = description;
        this.importance = importance;
        this.lightColor = lightColor;
        this.vibrationPattern = vibrationPattern;
        this.bypassDnd = bypassDnd;
        this.lockscreenVisibility = lockscreenVisibility;
        this.showBadge = showBadge;
        this.sound = sound;
        this.group = group;
    }

    // Each bit set in defaultsMask replaces the matching parameter with its default value
    public NotificationChannelInfo(String channelId, String channelName, String description, int importance, Integer lightColor, long[] vibrationPattern, boolean bypassDnd, Integer lockscreenVisibility, boolean showBadge, Uri sound, NotificationGroup group, int defaultsMask, DefaultConstructorMarker marker) {
        // Bits 4 to 1024 cover description through group. The vibration, badge and sound defaults
        // depend on the resolved importance. For importance 4, vibration gets {0, 1000, 100,
        // 1000}, the badge is shown and the sound uses the default URI. For importance 3, they get
        // null, false and null.
        this(channelId, channelName,
                (defaultsMask & 4) != 0 ? null : description,
                importanceOrDefault(importance, defaultsMask),
                (defaultsMask & 16) != 0 ? null : lightColor,
                (defaultsMask & 32) != 0
                        ? (NotificationChannelHelper.isAndroidVersionSupported(importanceOrDefault(importance, defaultsMask)) ? new long[]{0L, 1000L, 100L, 1000L} : null)
                        : vibrationPattern,
                (defaultsMask & 64) != 0 ? false : bypassDnd,
                (defaultsMask & 128) != 0 ? null : lockscreenVisibility,
                (defaultsMask & 256) != 0 ? NotificationChannelHelper.isAndroidVersionSupported(importanceOrDefault(importance, defaultsMask)) : showBadge,
                (defaultsMask & 512) != 0
                        ? (NotificationChannelHelper.isAndroidVersionSupported(importanceOrDefault(importance, defaultsMask)) ? RingtoneManager.getDefaultUri(2) : null)
                        : sound,
                (defaultsMask & 1024) != 0 ? TaskerNotification.getDefaultUserGroup() : group);
    }

    public NotificationChannelInfo(String channelId, String channelName, String description, int importance) {
        // Mask 2032 sets bits 16 to 1024, so light, vibration, bypass, lockscreen, badge, sound
        // and group take defaults. The given description and importance are kept.
        this(channelId, channelName, description, importance, (Integer) null, (long[]) null, false, (Integer) null, false, (Uri) null, (NotificationGroup) null, 2032, (DefaultConstructorMarker) null);
    }

    public NotificationChannelInfo(String channelId, String channelName, String description) {
        // Mask 2040 adds bit 8, so the importance passed as 0 is replaced by 3. With 3,
        // isAndroidVersionSupported is false, so there is no vibration, no badge and no sound.
        this(channelId, channelName, description, 0, (Integer) null, (long[]) null, false, (Integer) null, false, (Uri) null, (NotificationGroup) null, 2040, (DefaultConstructorMarker) null);
    }

    private static int importanceOrDefault(int importance, int defaultsMask) {
        // Bit 8 marks importance as defaulted and returns 3. The constructor calls this once per
        // dependent field, and each call gives the same result.
        return (defaultsMask & 8) != 0 ? 3 : importance;
    }
}
