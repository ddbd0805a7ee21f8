/*
 * Configures the voice input action's editor: turning on arg 5 first needs record-audio
 * permission, applying defaults also shows a tip, and selecting or typing in arg 3 reveals arg 6.
 * Outputs are the base ones plus either OutputGetVoiceSingle or VoiceOutputs, chosen by
 * getShouldOutputSingle.
 */
package com.fenvolia.taskerm.action.input;

import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.inputoutput.InputOutputBuilder;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;
import com.fenvolia.taskerm.util.PermissionRequester;

import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.R;

public final class VoiceInputEdit extends ActionEditBase<SpeechInputArgs> {
    public VoiceInputEdit(ActionEdit actionEdit, ActionBase<SpeechInputArgs, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean shouldShowArg(int i, boolean z) {
        // Only arg 5 being set to true is gated; every other change is allowed at once.
        if (i != 5) {
            return true;
        }
        if (!z) {
            return true;
        }
        // 241 is the request code passed with the record-audio permission request.
        PermissionRequester permissionRequester = PermissionRequester.Companion.forRecordAudioPermissions(getActionEdit(), 241);
        // When there is nothing to request the change goes through.
        if (permissionRequester.hasNoPermissionsToRequest()) {
            return true;
        }
        // Ask for the permission first and set the arg again once it is granted
        subscribe(permissionRequester.requestNormalPermissions(), result -> {
            if (result.isSuccess()) {
                setBooleanArg(i, true);
            }
        });
        // Returning false refuses the change for now; only the success callback above turns the
        // arg on.
        return false;
    }

    @Override
    public void applyDefaultValue(Action configurable, Integer num) {
        super.applyDefaultValue(configurable, num);
        // Shows the hide-dialog tip with argument 1 after the base defaults are applied.
        tip(R.string.tip_get_voice_hide_dialog_option, 1);
    }

    @Override
    public void onArgSelected(int i, int i2) {
        super.onArgSelected(i, i2);
        if (i == 3) {
            setVisibleArgs(new int[]{6});
        }
    }

    @Override
    public Map<Integer, Function1<String, Unit>> getArgTextChangedListeners() {
        return MapsKt.mapOf(new Pair<Integer, Function1<String, Unit>>(Integer.valueOf(3), it -> {
            // Any text change in arg 3, even to empty, shows arg 6 the same way selecting arg 3
            // does.
            getActionEdit().showArgs(new int[]{6});
            return Unit.INSTANCE;
        }));
    }

    @Override
    public void addOutputs(Context context, SpeechInputArgs input, InputOutputSink outputs) {
        super.addOutputs(context, input, outputs);
        // The base outputs come first, then an output class picked by the single-output flag.
        InputOutputBuilder.addOutputs(outputs, context, input.getShouldOutputSingle() ? OutputGetVoiceSingle.class : VoiceOutputs.class, null, null, false, null, 60, null);
    }
}
