/*
 * Maps a VoiceInteractionApp to a DialogItem for the assistant picker dialog, labelled with the
 * app's name, or "Unknown App" when the name is null. INSTANCE is the shared mapper.
 */
package com.fenvolia.taskerm.action.system;

import com.fenvolia.taskerm.dialog.DialogItem;

final class AssistantAppDialogItemMapper extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final AssistantAppDialogItemMapper INSTANCE = new AssistantAppDialogItemMapper();

    AssistantAppDialogItemMapper() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        // The cast is unchecked, so any argument that is not a VoiceInteractionApp throws
        // ClassCastException.
        return toDialogItem((VoiceInteractionApp) obj);
    }

    public final DialogItem toDialogItem(VoiceInteractionApp voiceInteractionApp) {
        String name = voiceInteractionApp.getName();
        if (name == null) {
            name = "Unknown App";
        }
        return new DialogItem(name, null, false, 6, null);
    }
}
