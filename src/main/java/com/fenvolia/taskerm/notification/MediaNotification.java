package com.fenvolia.taskerm.notification;

import android.app.Notification;
import android.content.Context;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.Rating;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * A posted notification with the media session its extras carry. Its details are the track the
 * session plays, in the slots the music track event reads them from: title the track, text the
 * artist, subtext the album, timestamp the year, tag the art, notification id the duration in ms,
 * ongoing whether it plays, app name the package, channel id the playback state, key the genre,
 * priority the track number, colour the number of tracks, visibility the rating, labels and
 * keywords the queue's titles and icons, url the track's identity. Without a session the title,
 * text and subtext come from the notification itself.
 */
public final class MediaNotification implements NotificationDetails {
    private final StatusBarNotification statusBarNotification;
    private MediaController controller;

    public MediaNotification(Context context, StatusBarNotification statusBarNotification) {
        this.statusBarNotification = statusBarNotification;
        MediaSession.Token token = getExtras().getParcelable(Notification.EXTRA_MEDIA_SESSION);
        this.controller = token != null ? new MediaController(context, token) : null;
    }

    public boolean hasMediaSession() {
        return this.controller != null;
    }

    /**
     * Lets go of the session: afterwards the details are the notification's own and the controls
     * do nothing.
     */
    public void release() {
        this.controller = null;
    }

    private Bundle getExtras() {
        Notification notification = this.statusBarNotification.getNotification();
        return notification != null && notification.extras != null ? notification.extras : new Bundle();
    }

    private String getExtraText(String key) {
        CharSequence text = getExtras().getCharSequence(key);
        return text != null ? text.toString() : null;
    }

    private MediaMetadata getMetadata() {
        return this.controller != null ? this.controller.getMetadata() : null;
    }

    private String getMetadataText(String key) {
        MediaMetadata metadata = getMetadata();
        return metadata != null ? metadata.getString(key) : null;
    }

    private Long getMetadataLong(String key) {
        MediaMetadata metadata = getMetadata();
        return metadata != null && metadata.containsKey(key) ? metadata.getLong(key) : null;
    }

    private Integer getMetadataInt(String key) {
        Long value = getMetadataLong(key);
        return value != null ? value.intValue() : null;
    }

    private PlaybackState getPlaybackState() {
        return this.controller != null ? this.controller.getPlaybackState() : null;
    }

    private List<MediaSession.QueueItem> getQueue() {
        return this.controller != null ? this.controller.getQueue() : null;
    }

    @Override
    public String getTitle() {
        String title = getMetadataText(MediaMetadata.METADATA_KEY_TITLE);
        return title != null ? title : getExtraText(Notification.EXTRA_TITLE);
    }

    @Override
    public String getText() {
        String artist = getMetadataText(MediaMetadata.METADATA_KEY_ARTIST);
        return artist != null ? artist : getExtraText(Notification.EXTRA_TEXT);
    }

    @Override
    public String getSubText() {
        String album = getMetadataText(MediaMetadata.METADATA_KEY_ALBUM);
        return album != null ? album : getExtraText(Notification.EXTRA_SUB_TEXT);
    }

    @Override
    public Long getTimestamp() {
        return getMetadataLong(MediaMetadata.METADATA_KEY_YEAR);
    }

    @Override
    public String getTag() {
        String art = getMetadataText(MediaMetadata.METADATA_KEY_ALBUM_ART_URI);
        return art != null ? art : getMetadataText(MediaMetadata.METADATA_KEY_ART_URI);
    }

    @Override
    public Long getNotificationId() {
        return getMetadataLong(MediaMetadata.METADATA_KEY_DURATION);
    }

    /**
     * Playing per the session's playback state; without a state, whether the notification is
     * ongoing, as players keep it while they play.
     */
    @Override
    public boolean isOngoing() {
        PlaybackState state = getPlaybackState();
        return state != null ? state.getState() == PlaybackState.STATE_PLAYING : this.statusBarNotification.isOngoing();
    }

    @Override
    public String getAppName() {
        return this.statusBarNotification.getPackageName();
    }

    @Override
    public String getChannelId() {
        PlaybackState state = getPlaybackState();
        if (state == null) {
            return null;
        }
        switch (state.getState()) {
            case PlaybackState.STATE_PLAYING:
                return "playing";
            case PlaybackState.STATE_PAUSED:
                return "paused";
            case PlaybackState.STATE_BUFFERING:
            case PlaybackState.STATE_CONNECTING:
                return "buffering";
            case PlaybackState.STATE_ERROR:
                return "error";
            default:
                return "stopped";
        }
    }

    @Override
    public String getKey() {
        return getMetadataText(MediaMetadata.METADATA_KEY_GENRE);
    }

    @Override
    public Integer getPriority() {
        return getMetadataInt(MediaMetadata.METADATA_KEY_TRACK_NUMBER);
    }

    @Override
    public Integer getColor() {
        return getMetadataInt(MediaMetadata.METADATA_KEY_NUM_TRACKS);
    }

    /**
     * The user's rating: stars as their number, a percentage as itself, thumb up or heart as 1 and
     * their opposite as 0; null when the track has none.
     */
    @Override
    public Integer getVisibility() {
        MediaMetadata metadata = getMetadata();
        Rating rating = metadata != null ? metadata.getRating(MediaMetadata.METADATA_KEY_USER_RATING) : null;
        if (rating == null || !rating.isRated()) {
            return null;
        }
        switch (rating.getRatingStyle()) {
            case Rating.RATING_HEART:
                return rating.hasHeart() ? 1 : 0;
            case Rating.RATING_THUMB_UP_DOWN:
                return rating.isThumbUp() ? 1 : 0;
            case Rating.RATING_PERCENTAGE:
                return (int) rating.getPercentRating();
            default:
                return (int) rating.getStarRating();
        }
    }

    private String[] getQueueTexts(Function1<MediaDescription, Object> part) {
        List<MediaSession.QueueItem> queue = getQueue();
        if (queue == null) {
            return null;
        }
        String[] texts = new String[queue.size()];
        for (int i = 0; i < texts.length; i++) {
            Object text = part.invoke(queue.get(i).getDescription());
            texts[i] = text != null ? text.toString() : null;
        }
        return texts;
    }

    @Override
    public String[] getLabels() {
        return getQueueTexts(MediaDescription::getTitle);
    }

    @Override
    public String[] getKeywords() {
        return getQueueTexts(MediaDescription::getIconUri);
    }

    /**
     * The session's media id; without one, title, artist and album joined, so one track gives one
     * value.
     */
    @Override
    public String getUrl() {
        String mediaId = getMetadataText(MediaMetadata.METADATA_KEY_MEDIA_ID);
        return mediaId != null ? mediaId : getTitle() + " - " + getText() + " - " + getSubText();
    }

    private MediaController.TransportControls getControls() {
        return this.controller != null ? this.controller.getTransportControls() : null;
    }

    public void togglePlayPause() {
        if (isOngoing()) {
            pause();
        } else {
            play();
        }
    }

    public void play() {
        MediaController.TransportControls controls = getControls();
        if (controls != null) controls.play();
    }

    public void pause() {
        MediaController.TransportControls controls = getControls();
        if (controls != null) controls.pause();
    }

    public void stop() {
        MediaController.TransportControls controls = getControls();
        if (controls != null) controls.stop();
    }

    public void skipToNext() {
        MediaController.TransportControls controls = getControls();
        if (controls != null) controls.skipToNext();
    }

    public void skipToPrevious() {
        MediaController.TransportControls controls = getControls();
        if (controls != null) controls.skipToPrevious();
    }
}
