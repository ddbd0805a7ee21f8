/*
 * Static helpers that read and change Android notification channels and channel groups through the
 * NotificationManager from NotificationsKt. Each lookup returns null or false before Oreo, or when
 * no manager is available, instead of touching the channel API. The lookup methods build on each
 * other: channelExists, isChannelEnabledById and isChannelHighImportance all go through
 * getNotificationChannel. applyChannelRequest runs an edit or delete request over several channels
 * for the listener service and runs the request's callback at a time set by its enabled flag.
 */
package com.fenvolia.taskerm.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.SystemUtilsKt;
import com.fenvolia.taskerm.util.TextUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.ixletro.android.taskerm.Logger;
import net.ixletro.android.taskerm.NotificationListenerService;

public final class NotificationChannelHelper {
    /**
     * Despite its name, this compares an importance value and not an API level: it is true only
     * above 3. For example, 4 gives true and 3 gives false. NotificationChannelInfo uses it to
     * pick vibration, badge and sound defaults.
     */
    public static final boolean isAndroidVersionSupported(int importance) {
        return isApiAboveThree(importance);
    }

    private static final boolean isApiAboveThree(int value) {
        return value > 3;
    }

    @TargetApi(26)
    public static final Intent createChannelSettingsIntent(String packageName, String channelId) {
        Intent intent;
        // The channel page is used only when both strings have text. Otherwise the intent falls
        // back to the app's notification page, which still receives the package even if that
        // package is blank.
        if (TextUtils2.hasText(channelId) && TextUtils2.hasText(packageName)) {
            intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
            intent.putExtra("android.provider.extra.CHANNEL_ID", channelId);
        } else {
            intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
        }

        return intent;
    }

    @TargetApi(26)
    public static final NotificationChannelGroup getChannelGroup(NotificationChannel channel, Context context) {
        if (AndroidVersions.isBeforeOreo()) {
            return null;
        } else if (channel == null) {
            return null;
        } else {
            NotificationManager manager = NotificationsKt.getNotificationManager(context);
            if (manager != null) {
                List<NotificationChannelGroup> groups = manager.getNotificationChannelGroups();
                if (groups != null) {
                    for (NotificationChannelGroup group : groups) {
                        // Objects.equals makes the match null-tolerant. The first group whose id
                        // equals the channel's group id wins, and an empty group list gives null.
                        if (Objects.equals(group.getId(), channel.getGroup())) {
                            return group;
                        }
                    }
                    return null;
                }
            }

            return null;
        }
    }

    @TargetApi(26)
    public static final boolean isChannelEnabled(NotificationChannel channel) {
        if (AndroidVersions.isBeforeOreo()) {
            return false;
        } else if (channel == null) {
            return false;
        } else {
            // Importance 0 is NotificationManager.IMPORTANCE_NONE, so any other level counts as
            // enabled, even a low one.
            return channel.getImportance() != 0;
        }
    }

    @TargetApi(26)
    public static final boolean isChannelEnabledById(Context context, String channelId) {
        return isChannelEnabled(getNotificationChannel(context, channelId));
    }

    @TargetApi(26)
    public static final NotificationChannel getNotificationChannel(Context context, String channelId) {
        NotificationChannel channel;
        if (AndroidVersions.isBeforeOreo()) {
            channel = null;
        } else {
            NotificationManager manager = NotificationsKt.getNotificationManager(context);
            channel = manager != null
                    ? manager.getNotificationChannel(channelId)
                    : null;
        }

        return channel;
    }

    @TargetApi(26)
    public static final void deleteChannel(Context context, String id) {
        if (!AndroidVersions.isBeforeOreo() && id != null) {
            NotificationManager manager = NotificationsKt.getNotificationManager(context);
            if (manager != null) {
                manager.deleteNotificationChannel(id);
            }

        }
    }

    @TargetApi(26)
    public static final List<NotificationChannel> getNotificationChannels(Context context, String group) {
        List<NotificationChannel> result;
        if (AndroidVersions.isBeforeOreo()) {
            result = null;
        } else if (group != null) {
            NotificationManager manager = NotificationsKt.getNotificationManager(context);
            if (manager != null) {
                List<NotificationChannel> channels = manager.getNotificationChannels();
                if (channels != null) {
                    List<NotificationChannel> filtered = new ArrayList<>();

                    for (NotificationChannel channel : channels) {
                        if (group.equals(channel.getGroup())) {
                            filtered.add(channel);
                        }
                    }

                    return filtered;
                }
            }

            result = null;
        } else {
            NotificationManager manager = NotificationsKt.getNotificationManager(context);
            result = manager != null
                    ? manager.getNotificationChannels()
                    : null;
        }

        return result;
    }

    /**
     * Before Oreo, getNotificationChannel always returns null, so this reports false there.
     */
    public static final boolean channelExists(Context context, String channelId) {
        return getNotificationChannel(context, channelId) != null;
    }

    @TargetApi(26)
    public static final Boolean isChannelHighImportance(Context context, String channelId) {
        NotificationChannel channel = getNotificationChannel(context, channelId);
        // Null means the channel is missing. Importance high and above counts as high.
        return channel != null ? Boolean.valueOf(channel.getImportance() >= NotificationManager.IMPORTANCE_HIGH) : null;
    }

    /**
     * The channel API must be present and the service must be allowed to manage channels, or no
     * channel is touched. Both early returns still reach the finally block below.
     */
    @TargetApi(26)
    public static final void applyChannelRequest(NotificationListenerService service, NotificationActionState request) {
        try {
            if (AndroidVersions.isBeforeOreo()) {
                return;
            }

            if (!ContextUtils.canManageNotificationChannels(service)) {
                return;
            }

            // Each target gets its own try, so one failing channel is logged and the remaining
            // targets are still processed.
            for (NotificationChannelInfo channel : request.getActionTarget()) {
                try {
                    // Edit writes the target's full channel for this service's own package and
                    // user. Delete and DeleteGroup go through the NotificationManager instead, so
                    // DeleteGroup removes the target's group by id.
                    switch (request.getKind()) {
                        case Edit:
                            service.updateNotificationChannel(service.getPackageName(), SystemUtilsKt.getUserHandle(), channel.toNotificationChannel());
                            break;
                        case Delete: {
                            NotificationManager manager = NotificationsKt.getNotificationManager(service);
                            if (manager != null) {
                                manager.deleteNotificationChannel(channel.getChannelId());
                            }
                            break;
                        }
                        case DeleteGroup: {
                            NotificationManager manager = NotificationsKt.getNotificationManager(service);
                            if (manager != null) {
                                manager.deleteNotificationChannelGroup(channel.getGroup().getId());
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    // When the request is enabled, the callback runs once per channel that did not
                    // throw, including for kinds that match no case. With three targets and one
                    // failure, it runs twice.
                    if (request.isEnabled()) {
                        Runnable callback = request.getCallback();
                        if (callback != null) {
                            callback.run();
                        }
                    }
                } catch (Exception e) {
                    Logger.error("NotificationChannelInfo", "Couldn't " + request.getKind() + " notification channel", e);
                }
            }
        } finally {
            // When the request is not enabled, the callback runs exactly once, after the loop. It
            // also runs after an early return or an exception from outside the per-channel try.
            if (!request.isEnabled()) {
                Runnable callback = request.getCallback();
                if (callback != null) {
                    callback.run();
                }
            }

        }

    }
}
