/*
 * Reports a dialog message as active exactly when its isNeutral flag is set.
 */
package com.fenvolia.taskerm.dialog

object IsActivePredicate : (DialogMessage) -> Boolean {
    override fun invoke(dialogItemInput: DialogMessage) = dialogItemInput.isNeutral
}
