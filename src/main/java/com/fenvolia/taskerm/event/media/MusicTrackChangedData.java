/*
 * Holds the arguments of a music track changed event: text filters for track, artist, album and
 * app, a PlayState, and the class that describes its output variables. The InputOutputArg indices
 * bind fields to argument slots, not the field or constructor order: album is slot 2 and artist
 * slot 3, although artist comes first in the constructor. The mask constructor supplies defaults,
 * so a default-built object has every filter null and variables set to
 * OutputMusicTrackChanged.class.
 */
package com.fenvolia.taskerm.event.media;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MusicTrackChangedData {
    @InputOutputArg(getIndex = 1)
    private String track;
    @InputOutputArg(getIndex = 3)
    private String artist;
    @InputOutputArg(getIndex = 2)
    private String album;
    @InputOutputArg(getIndex = 4)
    private String app;
    /**
     * Slot 5 is the argument that MusicTrackChangedEventState.evaluate handles itself, where Both
     * matches any play state.
     */
    @InputOutputArg(getIndex = 5)
    private PlayState playState;
    @InputOutputArg(getIndex = 0)
    private Class<OutputMusicTrackChanged> variables;

    public final String getTrack() {
        return this.track;
    }

    public final void setTrack(String track) {
        this.track = track;
    }

    public static void track$annotations() {
    }

    public final String getArtist() {
        return this.artist;
    }

    public final void setArtist(String artist) {
        this.artist = artist;
    }

    public static void artist$annotations() {
    }

    public final String getAlbum() {
        return this.album;
    }

    public final void setAlbum(String album) {
        this.album = album;
    }

    public static void album$annotations() {
    }

    public final String getApp() {
        return this.app;
    }

    public final void setApp(String app) {
        this.app = app;
    }

    public static void app$annotations() {
    }

    public final PlayState getPlayState() {
        return this.playState;
    }

    public final void setPlayState(PlayState playState) {
        this.playState = playState;
    }

    public static void playState$annotations() {
    }

    public final Class<OutputMusicTrackChanged> getVariables() {
        return this.variables;
    }

    public final void setVariables(Class<OutputMusicTrackChanged> variables) {
        this.variables = variables;
    }

    public static void variables$annotations() {
    }

    /**
     * Parameters follow field order, so artist is the second argument even though it fills slot 3.
     */
    public MusicTrackChangedData(String track, String artist, String album, String app, PlayState playState, Class<OutputMusicTrackChanged> variables) {
        this.track = track;
        this.artist = artist;
        this.album = album;
        this.app = app;
        this.playState = playState;
        this.variables = variables;
    }

    // each set bit in defaultsMask replaces the matching argument with its default value
    public MusicTrackChangedData(String track, String artist, String album, String app, PlayState playState, Class variables, int defaultsMask, DefaultConstructorMarker marker) {
        // Example: mask 63 is 1+2+4+8+16+32, so all five filters become null and variables becomes
        // OutputMusicTrackChanged.class; mask 0 keeps every argument as passed.
        this((defaultsMask & 1) != 0 ? null : track, (defaultsMask & 2) != 0 ? null : artist, (defaultsMask & 4) != 0 ? null : album, (defaultsMask & 8) != 0 ? null : app, (defaultsMask & 16) != 0 ? null : playState, (defaultsMask & 32) != 0 ? OutputMusicTrackChanged.class : variables);
    }

    public MusicTrackChangedData() {
        // The null passed for variables is replaced, because bit 32 of mask 63 is set.
        this(null, null, null, null, null, null, 63, null);
    }
}
