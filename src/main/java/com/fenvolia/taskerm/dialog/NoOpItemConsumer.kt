/*
 * Accepts any dialog message and ignores it, with no side effects.
 */
package com.fenvolia.taskerm.dialog

object NoOpItemConsumer : (DialogMessage) -> Unit {
    override fun invoke(dialogItemInput: DialogMessage) {}
}
