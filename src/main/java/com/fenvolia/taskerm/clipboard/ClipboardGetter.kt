/*
 * The flag is volatile, so a change made on one thread is seen at once by other threads.
 */
package com.fenvolia.taskerm.clipboard

/**
 * Shared state of reading the clipboard through the app's own keyboard: while the keyboard is
 * being switched for that, other keyboard users wait.
 */
object ClipboardGetter {
    @Volatile
    @JvmStatic
    var isChangingKeyboard = false
}
