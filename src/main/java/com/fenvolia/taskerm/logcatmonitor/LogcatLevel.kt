/*
 * Maps each logcat priority to the single letter that logcat prints for it.
 */
package com.fenvolia.taskerm.logcatmonitor

/**
 * The priority letter that logcat prints in front of each entry's tag.
 */
enum class LogcatLevel(val code: String) {
    Verbose("V"),
    Debug("D"),
    Info("I"),
    Warning("W"),
    Error("E"),
    Fatal("F"),
    Silent("S")
}
