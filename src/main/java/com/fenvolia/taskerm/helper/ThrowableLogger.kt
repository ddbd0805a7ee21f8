/*
 * Logs any Throwable as an error under tag "M", appended straight after the SecureSettingListener
 * text with no separator.
 */
package com.fenvolia.taskerm.helper

import net.ixletro.android.taskerm.Logger

internal object ThrowableLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Logger.error("M", "SecureSettingListener${throwable}")
    }
}
