/*
 * Wraps each Android Message in a new DialogMessage built from it.
 */
package com.fenvolia.taskerm.dialog

import android.os.Message

object MessageItemMapper : (Message) -> DialogMessage {
    override fun invoke(message: Message) = DialogMessage(message)
}
