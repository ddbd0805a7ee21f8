/*
 * The two volume key directions a VolumeKeyEvent can carry.
 */
package com.fenvolia.taskerm.media;

public enum VolumeKey {
    Up,
    Down
}
