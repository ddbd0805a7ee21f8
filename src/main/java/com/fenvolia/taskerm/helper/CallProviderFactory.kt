/*
 * Supplies a new IncomingPhoneStateHandler on every invoke, so no instance is shared.
 */
package com.fenvolia.taskerm.helper

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler

internal object CallProviderFactory : () -> IncomingPhoneStateHandler {
    override fun invoke(): IncomingPhoneStateHandler = IncomingPhoneStateHandler()
}
