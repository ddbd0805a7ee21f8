/*
 * Registers itself with NotificationListenerInterface and DoNotDisturbHelper while the system
 * keeps it bound, and creates the music helper on each connection. Posted notifications go to the
 * music helper first, which may end the handling. The rest, apart from the app's own, become the
 * Notification event built from title, texts, category and key. Removals pass their texts to
 * DoNotDisturbHelper. Media control, interruption filter reads and requests, and the playing check
 * all go through this connected service.
 */
package net.ixletro.android.taskerm;

import android.app.Notification;
import android.content.ComponentName;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.fenvolia.taskerm.helper.MusicNotificationListener;
import com.fenvolia.taskerm.helper.NamedLevel;
import com.fenvolia.taskerm.notification.MediaNotification;

import java.util.List;

/**
 * The app's notification listener: each notification that another app posts becomes the
 * Notification event (NotificationListenerInterface.postEvent), each that goes the Notification
 * Removed event (DoNotDisturbHelper.sendRemovedNotification), and media notifications go to
 * the music helper, which also serves Media Control and the Do Not Disturb helper while it runs.
 */
public class NotificationListenerService extends android.service.notification.NotificationListenerService
        implements DoNotDisturbHelper.NotificationServiceInterface {

    private MusicNotificationListener music;

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // The helper is created before the service is registered, so anyone who reaches the
        // service through the registries finds music already set.
        music = new MusicNotificationListener(this);
        NotificationListenerInterface.onConnected(this);
        DoNotDisturbHelper.setServiceInterface(this);
    }

    @Override
    public void onListenerDisconnected() {
        NotificationListenerInterface.onDisconnected(this);
        // Each registry is cleared only if it still points to this service, so a newer connection
        // is not undone.
        if (DoNotDisturbHelper.serviceInterface == this) DoNotDisturbHelper.setServiceInterface(null);
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification n = sbn.getNotification();
        // With no extras an empty bundle is used, so each lookup below gives null instead of
        // failing.
        Bundle extras = (n == null || n.extras == null) ? new Bundle() : n.extras;
        if (music != null) {
            music.handlePosted(sbn, extras);
            // Every notification reaches the music helper. When postNotificationEvent returns true
            // this method stops, and no Notification event is raised here.
            if (music.postNotificationEvent(sbn)) return;
        }
        // The app's own notifications and those without a package stop here.
        if (!NotificationListenerInterface.isEnabledFor(this, sbn.getPackageName(), null)) return;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        CharSequence sub = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
        CharSequence big = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
        NotificationListenerInterface.postEvent(this, sbn.getPackageName(), null, Util.charSequenceToString(title),
                Util.charSequenceToString(text), Util.charSequenceToString(sub), Util.charSequenceToString(big),
                (n == null) ? null : n.category, sbn.getKey(), false);
    }

    /** A notification of another app went: the Notification Removed event (464) with what it said. */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Notification n = sbn.getNotification();
        Bundle extras = (n == null || n.extras == null) ? new Bundle() : n.extras;
        // Uses the same extras as a posted notification; the argument between sub text and big
        // text is always null here.
        DoNotDisturbHelper.sendRemovedNotification(this, sbn.getPackageName(), Util.charSequenceToString(extras.getCharSequence(Notification.EXTRA_TITLE)),
                Util.charSequenceToString(extras.getCharSequence(Notification.EXTRA_TEXT)), Util.charSequenceToString(extras.getCharSequence(Notification.EXTRA_SUB_TEXT)),
                null, Util.charSequenceToString(extras.getCharSequence(Notification.EXTRA_BIG_TEXT)), (n == null) ? null : n.category);
    }

    /** The media button's key code (NamedLevel's level) to the named app's media notification, or to the music one. */
    @Override
    public boolean controlMedia(NamedLevel level) {
        // False while no helper exists, as before the first connection.
        return music != null && music.runNotificationAction(level);
    }

    @Override
    public MediaNotification getSuitableForMediaControl() {
        // Searches the notifications shown now; null while no helper exists.
        return music == null ? null : music.findMusicNotification(getActiveNotifications());
    }

    @Override
    public int interfaceGetCurrentInterruptFilter() {
        // This method and the next expose the listener's own interruption filter calls to
        // DoNotDisturbHelper through its interface.
        return getCurrentInterruptionFilter();
    }

    @Override
    public void interfaceRequestInterruptFilter(int filter) {
        requestInterruptionFilter(filter);
    }

    /** Whether a media session of any app is playing now. */
    public boolean isMediaPlaying() {
        try {
            MediaSessionManager msm = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
            if (msm == null) return false;
            // Other apps' sessions are read through this listener's component; without listener
            // access this throws SecurityException, which counts as not playing.
            List<MediaController> controllers = msm.getActiveSessions(new ComponentName(this, NotificationListenerService.class));
            for (MediaController c : controllers) {
                PlaybackState state = c.getPlaybackState();
                // Paused, buffering or stopped sessions, and those without a state, don't count.
                if (state != null && state.getState() == PlaybackState.STATE_PLAYING) return true;
            }
        } catch (SecurityException e) {
            Logger.debug("NLS", "isMediaPlaying: " + e);
        }
        return false;
    }
}
