/*
 * Accepts any dialog message and does nothing with it, returning Unit.
 */
package com.fenvolia.taskerm.dialog

object NoOpDialogConsumer : (DialogMessage) -> Unit {
    override fun invoke(message: DialogMessage) { }
}
