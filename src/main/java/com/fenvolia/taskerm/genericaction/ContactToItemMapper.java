/*
 * Turns a ContactData into a DialogItem labelled with the contact's name, as one shared stateless
 * function usable wherever a Function1 item mapper is expected.
 */
package com.fenvolia.taskerm.genericaction;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.fenvolia.taskerm.contacts.ContactData;
import com.fenvolia.taskerm.dialog.DialogItem;

final class ContactToItemMapper extends Lambda<DialogItem> implements Function1<ContactData, DialogItem> {
    public static final ContactToItemMapper INSTANCE = new ContactToItemMapper();

    @Override
    public DialogItem invoke(ContactData contact) {
        // Delegates to toItem so the mapping can also be called directly without the Function1
        // interface.
        return toItem(contact);
    }

    public final DialogItem toItem(ContactData it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        DialogItem dialogItem;
        String name = it.getName();
        DialogItem dialogItem1;
        // A contact with no name is still listed, under the label "Unknown".
        if (name == null) name = "Unknown";
        dialogItem1 = new DialogItem(name, null, false, 6, null);
        dialogItem = dialogItem1;
        return dialogItem;
    }

    ContactToItemMapper() {
        super(1);
    }
}
