/*
 * Fifteen levels whose declaration order sets compareTo, which LevelRange relies on.
 */
package com.fenvolia.taskerm.state;

public enum Level {
    Level1,
    Level2,
    Level3,
    Level4,
    Level5,
    Level6,
    Level7,
    Level8,
    Level9,
    Level10,
    Level11,
    Level12,
    Level13,
    Level14,
    Level15
}
