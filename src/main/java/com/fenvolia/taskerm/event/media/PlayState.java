/*
 * Play state filter values for the music track changed event; MusicTrackChangedEventState treats
 * Both as matching any state.
 */
package com.fenvolia.taskerm.event.media;

public enum PlayState {
    Both,
    Playing,
    NotPlaying;

    private PlayState() {
    }
}
