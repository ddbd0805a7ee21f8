/*
 * Holds one static MediaSession that claims media button events and forwards each one to
 * MonitorService. grabSession creates it only if none exists, and releaseSession tears it down.
 * Both are synchronized on the class, so the session is never created twice.
 */
package net.ixletro.android.taskerm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

public class MediaButtonSession {
    private static MediaSession session;

    public static synchronized void grabSession(Context c) {
        // The session and callback hold the application context, not the caller's, because they
        // outlive the call.
        final Context appContext = c.getApplicationContext();

        if (session == null) {
            session = new MediaSession(appContext, "MMS");

            MediaSession.Callback cb = new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mbi) {
                    Logger.logInfo("MMS", "handle media button event");
                    // -1 is passed as the id for every media button event. Returning true marks
                    // the event as handled.
                    MonitorService.handleIntentWithId(appContext, mbi, -1);
                    return true;
                }
            };

            session.setCallback(cb);

            Intent mbi = new Intent(Intent.ACTION_MEDIA_BUTTON);
            // The media-button broadcast is limited to this package, with request code 56.
            mbi.setPackage(c.getPackageName());

            PendingIntent pi = PendingIntent.getBroadcast(c, 56, mbi, 0);

            session.setMediaButtonReceiver(pi);

            session.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

            // Advertises the transport actions the session accepts.
            long actions =
                    PlaybackState.ACTION_PLAY |
                            PlaybackState.ACTION_PAUSE |
                            PlaybackState.ACTION_PLAY_PAUSE |
                            PlaybackState.ACTION_SKIP_TO_NEXT |
                            PlaybackState.ACTION_SKIP_TO_PREVIOUS |
                            PlaybackState.ACTION_FAST_FORWARD |
                            PlaybackState.ACTION_REWIND |
                            PlaybackState.ACTION_STOP;

            PlaybackState.Builder pb = new PlaybackState.Builder()
                    .setActions(actions);

            // Reported as playing at unknown position and normal speed. The state is set both
            // before and after activation.
            PlaybackState state = pb.setState(PlaybackState.STATE_PLAYING, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1).build();

            session.setPlaybackState(state);
            session.setActive(true);

            session.setPlaybackState(state);

            Logger.logInfo("MMS", "active: " + session.isActive());
        } else
            Logger.logInfo("MMS", "grab: already grabbed");
    }

    /**
     * Reports whether a session object exists, not the session's own isActive flag.
     */
    public static synchronized boolean isSessionActive() {
        return session != null;
    }

    /**
     * Clears the callback and deactivates before release, then nulls the field so grabSession can
     * build a fresh session.
     */
    public static synchronized void releaseSession() {
        if (session != null) {
            session.setCallback(null);
            session.setActive(false);
            session.release();
            session = null;
            Logger.logInfo("MMS", "all released");
        }
    }
}
