/*
 * Defines the voice input action. ActionBase gets a FlaggedMessage with the key "get_voice" and
 * its argument entries; editing goes through VoiceInputEdit and each run through a GetVoiceAction.
 * The permissions it asks for depend on the SpeechInputArgs the user set.
 */
package com.fenvolia.taskerm.action.input;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.TaskerExtensions;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.R;

public final class GetVoiceAction2 extends ActionBase<SpeechInputArgs, VoiceInputEdit, GetVoiceAction> {
    /**
     * Only mode 1 yields a value, the language_models array resource; any other mode yields null.
     */
    @Override
    public Integer getIconResId(Resources res, int mode, Action action) {
        if (mode != 1) {
            return null;
        }
        return Integer.valueOf(R.array.language_models);
    }

    /**
     * Record-audio permissions are requested only when args exist and getHidePopup is true. Null
     * args, a null flag or false all return null; for example, hidePopup false returns null.
     */
    @Override
    public String[] getPermissions(Context context, SpeechInputArgs speechInputArgs) {
        if (TaskerExtensions.isTrue(speechInputArgs != null ? speechInputArgs.getHidePopup() : null)) {
            return PermissionRequester.Companion.getRecordAudioPermissions();
        }
        return null;
    }

    public GetVoiceAction2() {
        super(new FlaggedMessage(903, R.string.an_get_voice, 55, 4, "get_voice", 1, R.string.pl_title, "w:1:?", 0, 1, 0, R.string.pl_language_model, "", 0, 0, 1, R.string.settings_lang_label, "la:1:?", 0, 1, 0, R.string.pl_max_results, "1:50", 0, 0, 0, R.string.pl_timeout_seconds, "3:40:30", 0, 1, 3, R.string.pl_hide_dialog, "", 0, 0, 5, R.string.pl_output_variables, "", 1, 0));
    }

    @Override
    public VoiceInputEdit getHelper(ActionEdit actionEdit) {
        return new VoiceInputEdit(actionEdit, this);
    }

    @Override
    public GetVoiceAction createHelper(ExecuteService executeService, Action action, Bundle bundle) {
        return new GetVoiceAction(executeService, action, bundle, this);
    }

    /**
     * 5222 is a code of its own, separate from the 903 given to the FlaggedMessage.
     */
    @Override
    public Integer getVersionCode() {
        return Integer.valueOf(5222);
    }

    @Override
    public SpeechInputArgs createInput() {
        return new SpeechInputArgs(null, null, null, null, null, null, null, null, 255, null);
    }
}
