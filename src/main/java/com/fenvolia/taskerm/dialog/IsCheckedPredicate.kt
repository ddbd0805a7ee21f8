/*
 * Reports a dialog message as checked exactly when its isNeutral flag is set.
 */
package com.fenvolia.taskerm.dialog

object IsCheckedPredicate : (DialogMessage) -> Boolean {
    override fun invoke(dialogItemInput: DialogMessage) = dialogItemInput.isNeutral
}
