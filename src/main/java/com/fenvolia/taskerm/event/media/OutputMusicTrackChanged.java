/*
 * Carries the values of a music track change as output variables under the prefix mt, each getter
 * named by its TaskerOutputVariable annotation, such as track, duration_formatted or queue_titles.
 * Every field is final and set once by the constructor, and all are reference types, so any value
 * can be null when none is supplied. The object computes nothing: duration and durationFormatted,
 * and isPlaying and state, are stored as given, so keeping each pair in agreement is up to the
 * caller.
 */
package com.fenvolia.taskerm.event.media;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(
        varPrefix = "mt"
)
public final class OutputMusicTrackChanged {
    private final String track;
    private final String artist;
    private final String album;
    private final Long year;
    private final String art;
    private final Long duration;
    private final String durationFormatted;
    private final Boolean isPlaying;
    private final String appPackage;
    private final String state;
    private final String genre;
    private final Integer trackNumber;
    private final Integer numberTracks;
    private final Integer rating;
    /**
     * The getters return these stored array references as they are.
     */
    private final String[] queueTitles;
    private final String[] queueIcons;

    @TaskerOutputVariable(
            labelResId = 2131168272,
            name = "track"
    )
    public final String getTrack() {
        return this.track;
    }

    @TaskerOutputVariable(
            labelResId = 2131168255,
            name = "artist"
    )
    public final String getArtist() {
        return this.artist;
    }

    @TaskerOutputVariable(
            labelResId = 2131168252,
            name = "album"
    )
    public final String getAlbum() {
        return this.album;
    }

    @TaskerOutputVariable(
            labelResId = 2131168273,
            name = "year",
            htmlLabelResId = 2131168274
    )
    public final Long getYear() {
        return this.year;
    }

    @TaskerOutputVariable(
            labelResId = 2131168254,
            name = "art"
    )
    public final String getArt() {
        return this.art;
    }

    @TaskerOutputVariable(
            labelResId = 2131168256,
            name = "duration",
            htmlLabelResId = 2131168257
    )
    public final Long getDuration() {
        return this.duration;
    }

    /**
     * Shares its htmlLabelResId with duration, so both variables use the same html label resource.
     */
    @TaskerOutputVariable(
            labelResId = 2131168258,
            name = "duration_formatted",
            htmlLabelResId = 2131168257
    )
    public final String getDurationFormatted() {
        return this.durationFormatted;
    }

    /**
     * Exposed as playing in the output, although the getter is isPlaying.
     */
    @TaskerOutputVariable(
            labelResId = 2131168263,
            name = "playing",
            htmlLabelResId = 2131168264
    )
    public final Boolean isPlaying() {
        return this.isPlaying;
    }

    /**
     * Exposed as app in the output, while the field is appPackage.
     */
    @TaskerOutputVariable(
            labelResId = 2131166813,
            name = "app",
            htmlLabelResId = 2131168253
    )
    public final String getAppPackage() {
        return this.appPackage;
    }

    /**
     * state is a String here, separate from the PlayState enum used for filtering.
     */
    @TaskerOutputVariable(
            labelResId = 2131167893,
            name = "state",
            htmlLabelResId = 2131168271
    )
    public final String getState() {
        return this.state;
    }

    @TaskerOutputVariable(
            labelResId = 2131168260,
            name = "genre"
    )
    public final String getGenre() {
        return this.genre;
    }

    /**
     * trackNumber and numberTracks are Integer, so either may be null.
     */
    @TaskerOutputVariable(
            labelResId = 2131168261,
            name = "track_number"
    )
    public final Integer getTrackNumber() {
        return this.trackNumber;
    }

    @TaskerOutputVariable(
            labelResId = 2131168262,
            name = "number_tracks"
    )
    public final Integer getNumberTracks() {
        return this.numberTracks;
    }

    @TaskerOutputVariable(
            labelResId = 2131168269,
            name = "rating"
    )
    public final Integer getRating() {
        return this.rating;
    }

    @TaskerOutputVariable(
            labelResId = 2131168267,
            name = "queue_titles",
            htmlLabelResId = 2131168268
    )
    public final String[] getQueueTitles() {
        return this.queueTitles;
    }

    @TaskerOutputVariable(
            labelResId = 2131168265,
            name = "queue_icons",
            htmlLabelResId = 2131168266
    )
    public final String[] getQueueIcons() {
        return this.queueIcons;
    }

    /**
     * Sixteen parameters in a fixed positional order. Neighbours often share a type; track, artist
     * and album, for example, are all String, so swapped arguments compile without error.
     */
    public OutputMusicTrackChanged(String track, String artist, String album, Long year, String art, Long duration, String durationFormatted, Boolean isPlaying, String appPackage, String state, String genre, Integer trackNumber, Integer numberTracks, Integer rating, String[] queueTitles, String[] queueIcons) {
        this.track = track;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.art = art;
        this.duration = duration;
        this.durationFormatted = durationFormatted;
        this.isPlaying = isPlaying;
        this.appPackage = appPackage;
        this.state = state;
        this.genre = genre;
        this.trackNumber = trackNumber;
        this.numberTracks = numberTracks;
        this.rating = rating;
        this.queueTitles = queueTitles;
        this.queueIcons = queueIcons;
    }
}
