/*
 * Reports a dialog message as selected exactly when its isNeutral flag is set.
 */
package com.fenvolia.taskerm.dialog

object IsSelectedPredicate : (DialogMessage) -> Boolean {
    override fun invoke(dialogItemInput: DialogMessage) = dialogItemInput.isNeutral
}
