/*
 * One yes-or-no check of the device's limits, answered by SdkLevel.isBelowOreo on each call;
 * nothing is cached.
 */
package com.fenvolia.taskerm.util

/**
 * Device limits on what the app can do. Listening to volume long presses and media keys through
 * the media session manager needs Android 8; below it those features are limited.
 */
object Compat {
    @JvmStatic
    fun isLimited() = SdkLevel.isBelowOreo()
}
