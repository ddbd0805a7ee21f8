/*
 * Tracks media notifications seen by the notification listener service and controls playback
 * through them. handlePosted remembers the package of a notification carrying a media session,
 * when the event monitor flag allows, and processes it on a "MusicTrack" handler worker.
 * postNotificationEvent publishes media notifications on EventBusRx. runNotificationAction picks a
 * target by package name if one is given, otherwise through findMusicNotification, and maps a
 * media key code onto the matching transport call.
 */
package com.fenvolia.taskerm.helper;

import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

import com.fenvolia.taskerm.notification.MediaNotification;
import com.fenvolia.taskerm.notification.NotificationDetails;
import com.fenvolia.taskerm.notification.StatusBarNotificationsKt;
import com.fenvolia.taskerm.rx.EventBusRx;
import com.fenvolia.taskerm.rx.NotificationMediaHolder;
import com.fenvolia.taskerm.util.DefaultLazyHandlerWorker;
import com.fenvolia.taskerm.util.HandlerKt;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.TextUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.ixletro.android.taskerm.NotificationListenerService;

public final class MusicNotificationListener extends ServicePermissionHelper<NotificationListenerService> {
    /**
     * Written only by handlePosted and read by findMusicNotification as a fallback, compared
     * against each wrapper's getAppName().
     */
    private String lastMusicPackage;
    /**
     * Supplies the scheduler that runs MediaSessionStarter away from the caller's thread.
     */
    private final DefaultLazyHandlerWorker musicTrackLogger = HandlerKt.defaultHandlerWorker("MusicTrack");

    public final void handlePosted(StatusBarNotification sbn, Bundle extras) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sbn, "sbn");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(extras, "extras");
        NotificationListenerService service = getService();
        // Both the media session extra and the event-monitor flag are required; otherwise nothing
        // is remembered or scheduled.
        if (extras.containsKey("android.mediaSession") && FeatureFlags.Companion.isEventMonitorNeeded()) {
            this.lastMusicPackage = sbn.getPackageName();
            runOn(this.musicTrackLogger.getScheduler(), new MediaSessionStarter(service, sbn));
        }
    }

    public final boolean postNotificationEvent(StatusBarNotification sbn) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sbn, "sbn");
        // Non-media notifications return false without posting, which tells the caller no event
        // went out.
        if (!TaskerExtensions.isMediaNotification(sbn)) {
            return false;
        }
        EventBusRx.post(new NotificationMediaHolder((NotificationDetails) StatusBarNotificationsKt.toWrapper(sbn, getService())));
        return true;
    }

    /**
     * Returns null instead of an empty list, both for a null array and when no wrapped
     * notification has a media session, so callers only need a null check.
     */
    public final List<MediaNotification> wrapNotifications(StatusBarNotification[] notifications) {
        if (notifications == null) {
            return null;
        }
        Collection<MediaNotification> list = new ArrayList<>(notifications.length);
        for (StatusBarNotification wrapper : notifications) {
            list.add(StatusBarNotificationsKt.toWrapper(wrapper, getService()));
        }
        Iterable<MediaNotification> iterable = (List<MediaNotification>) list;
        Collection<MediaNotification> withMediaSession = new ArrayList<>();
        for (MediaNotification element : iterable) {
            if (element.hasMediaSession()) {
                withMediaSession.add(element);
            }
        }
        List<MediaNotification> mediaNotifications = (List<MediaNotification>) withMediaSession;
        return mediaNotifications.isEmpty() ? null : mediaNotifications;
    }

    static final class MediaSessionStarter implements Runnable {
        final NotificationListenerService service;
        final StatusBarNotification sbn;

        MediaSessionStarter(NotificationListenerService notificationListenerService, StatusBarNotification statusBarNotification) {
            this.service = notificationListenerService;
            this.sbn = statusBarNotification;
        }

        @Override
        public final void run() {
            // Wraps the posted notification and releases the wrapper right away on the worker
            // thread.
            new MediaNotification(this.service, this.sbn).release();
        }
    }

    /**
     * Prefers the first ongoing media notification. If none is ongoing and a package was
     * remembered, it returns the first whose app name matches, or null even when others exist.
     * Only when nothing was remembered does it fall back to the last notification in the list.
     */
    public final MediaNotification findMusicNotification(StatusBarNotification[] activeNotifications) {
        List<MediaNotification> mediaNotifications = wrapNotifications(activeNotifications);
        if (mediaNotifications == null) {
            return null;
        }
        MediaNotification lastMusic = null;
        Iterator<MediaNotification> it = mediaNotifications.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            MediaNotification t = it.next();
            if (t.isOngoing()) {
                lastMusic = t;
                break;
            }
        }
        if (lastMusic != null) {
            return lastMusic;
        }
        String lastPackage = this.lastMusicPackage;
        if (lastPackage != null) {
            Iterator<MediaNotification> it2 = mediaNotifications.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                MediaNotification t2 = it2.next();
                if (kotlin.jvm.internal.Intrinsics.areEqual(t2.getAppName(), lastPackage)) {
                    lastMusic = t2;
                    break;
                }
            }
            return lastMusic;
        }
        return kotlin.collections.CollectionsKt.lastOrNull(mediaNotifications);
    }

    public final boolean runNotificationAction(NamedLevel args) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(args, "args");
        StatusBarNotification[] activeNotifications = getService().getActiveNotifications();
        // The name in args serves as the package filter for active notifications.
        String packageName = args.getName();
        StatusBarNotification statusBarNotification = null;
        if (packageName != null && activeNotifications != null) {
            for (StatusBarNotification it : activeNotifications) {
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it, "it");
                if (kotlin.jvm.internal.Intrinsics.areEqual(it.getPackageName(), packageName)) {
                    statusBarNotification = it;
                    break;
                }
            }
        }
        MediaNotification notification = statusBarNotification != null ? StatusBarNotificationsKt.toWrapper(statusBarNotification, getService()) : null;
        // A given name with no matching active notification fails here instead of falling back to
        // another player.
        if (TextUtils2.isNotEmpty(args.getName()) && notification == null) {
            return false;
        }
        if (notification == null) {
            // Only reached without a name, so the best media notification is chosen instead.
            notification = findMusicNotification(activeNotifications);
        }
        if (notification == null) {
            return false;
        }
        // The level holds a KeyEvent media key code. Codes outside the six handled ones return
        // false without acting.
        int level = args.getLevel();
        switch (level) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                notification.togglePlayPause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                notification.stop();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                notification.skipToNext();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                notification.skipToPrevious();
                return true;
            default:
                switch (level) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        notification.play();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        notification.pause();
                        return true;
                    default:
                        return false;
                }
        }
    }

    public MusicNotificationListener(NotificationListenerService service) {
        super(service, "NLI");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(service, "service");
    }
}
