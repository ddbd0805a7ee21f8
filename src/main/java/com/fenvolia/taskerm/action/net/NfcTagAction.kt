/*
 * Optionally writes to an NFC tag, then reports the tag currently held by NFCTasker. A non-empty
 * write value is written and waited on before the read, so the output reflects the tag after the
 * write. A failed write returns an error instead of an output. The output holds the tag's id,
 * payload, tech types and presence.
 */
package com.fenvolia.taskerm.action.net

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import com.fenvolia.taskerm.action.ActionBase
import com.fenvolia.taskerm.helper.settingactions.ActionRunner
import com.fenvolia.taskerm.nfc.NFCTasker
import com.fenvolia.taskerm.util.GenericResult
import com.fenvolia.taskerm.util.MessageError
import com.fenvolia.taskerm.util.Result
import net.ixletro.android.taskerm.Action
import net.ixletro.android.taskerm.ExecuteService

@TargetApi(Build.VERSION_CODES.P)
class NfcTagAction(
    service: ExecuteService,
    action: Action,
    taskVars: Bundle,
    actionBase: ActionBase<NfcWriteParams, *, *>
) : ActionRunner<NfcWriteParams>(service, action, taskVars, actionBase) {

    /**
     * Built on first use; the same instance serves both the write and the later read of the
     * current tag.
     */
    private val nfcTasker by lazy {
        NFCTasker(service)
    }

    override fun execute(input: NfcWriteParams): Result {
        try {
            // Writing happens only for a non-empty write value; awaiting the write surfaces a failed
            // write as an exception, turned into an error result below.
            input.write?.takeIf { it.isNotEmpty() }?.apply {
                nfcTasker.writeTag(this, input.writeTypeEnum).blockingAwait()
            }
        } catch (e: Exception) {
            return MessageError(e)
        }
        // Read after any write. With no current tag every field of the output is null and presence
        // is false.
        val nfcTag = nfcTasker.currentTag?.tag
        val output = OutputNFCTag(
            nfcTag?.idString,
            nfcTag?.payload,
            nfcTag?.techTypes?.toTypedArray(),
            nfcTag?.isPresent ?: false
        )
        return GenericResult(true, output, null)
    }
}
