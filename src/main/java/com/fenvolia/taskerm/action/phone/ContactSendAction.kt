/*
 * Opens a contact in a chosen app and, for WhatsApp profiles, can type and send a message. The
 * contact name and mime type come from the input, or from picker dialogs when they are absent. The
 * contact is then looked up among the contacts with that mime type and opened. When the screen is
 * unlocked and text is present, the text is sent as scripted keyboard input.
 */
package com.fenvolia.taskerm.action.phone

import android.os.Bundle

import com.fenvolia.taskerm.action.ActionBase
import com.fenvolia.taskerm.action.input.KeyboardInputArgs
import com.fenvolia.taskerm.action.input.KeyboardAction
import com.fenvolia.taskerm.action.input.SendKeyboardInputAction
import com.fenvolia.taskerm.contacts.ContactQueries
import com.fenvolia.taskerm.dialog.pickContact
import com.fenvolia.taskerm.function.FunctionArgs
import com.fenvolia.taskerm.helper.settingactions.ActionRunner
import com.fenvolia.taskerm.util.ThrowableErrorInfo
import com.fenvolia.taskerm.util.ScreenState
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.Results
import com.fenvolia.taskerm.util.GenericResult
import com.fenvolia.taskerm.util.SuccessResult
import com.fenvolia.taskerm.util.goToContact
import com.fenvolia.taskerm.util.isStandardHandling
import com.fenvolia.taskerm.util.tryOrNull

import net.ixletro.android.taskerm.Action
import net.ixletro.android.taskerm.ExecuteService

class ContactSendAction(
    service: ExecuteService,
    action: Action,
    taskVars: Bundle,
    actionBase: ActionBase<ContactViaAppArgs, *, *>
) : ActionRunner<ContactViaAppArgs>(service, action, taskVars, actionBase) {

    override fun execute(input: ContactViaAppArgs): Result = service.run {
        // With no name in the input the user picks one, and a null name from the pick ends the
        // action with an error.
        val callContactName = input.contact ?: tryOrNull { pickContact(
            service,
            input.mimetype
        ).blockingGet().name }
        if (callContactName == null)
            return Results.errorMessage("No contact selected")
        // The picker for the mime type is shown for the chosen name, and its result is cast to a
        // GenericResult to read the payload.
        val mimeType =
            input.mimetype ?: tryOrNull { (GenericActionPickMimeType(callContactName).run(service).blockingGet() as GenericResult<String, ThrowableErrorInfo>).payload }
                ?: return Results.errorMessage("No mimetype selected")
        val text = input.text?.let { FunctionArgs.replaceSpecialCharactersForInput(it) }

        // Matching is by exact display name, so the first contact with that name under the mime
        // type is used.
        val contact = ContactQueries.getContactsByMimeType(service, mimeType).find { it.name == callContactName }
        return if (contact == null) Results.errorMessage("Couldn't find $callContactName for the app $mimeType") else {
            goToContact(contact.contactUriString)
            if (ContactPicker.isWhatsAppProfile(mimeType)) {
                if (!text.isNullOrEmpty() && ScreenState(service).isUnlocked) {
                    // The keyboard script types the text and presses Send, and two Back presses
                    // are added only when backOut is set and the text passes isStandardHandling.
                    var inputText = "write($text),Send"
                    if (text.isStandardHandling && input.backOut) {
                        inputText += ",Back,Back"
                    }
                    // The keyboard action's result is not checked, so this action returns success
                    // whatever the typing does.
                    SendKeyboardInputAction(service, action, taskVars, KeyboardAction())
                        .execute(
                            KeyboardInputArgs(
                                inputText,
                                500, null, null, 12, null
                            )
                        )
                }
            }
            SuccessResult()
        }
    }

    val isSynchronous: Boolean
        get() = true
}
