/*
 * Editor for the set-assistant action. On action id 0 it first runs the secure-settings editor's
 * own handling, then hands a picker to RxUtils.runInBackground. The picker lists voice interaction
 * apps in a single-choice dialog and stores the chosen package name in the first arg. If the
 * choice is cancelled, or the picked item has no value, the arg is left unchanged.
 */
package com.fenvolia.taskerm.action.system;

import java.util.List;

import net.ixletro.android.taskerm.ActionEdit;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.action.settings.SecureSettingsEdit;
import com.fenvolia.taskerm.dialog.DialogBuilders;
import com.fenvolia.taskerm.dialog.ItemListDialog;
import com.fenvolia.taskerm.dialog.ProgressDialogController;
import com.fenvolia.taskerm.dialog.TypedMessage;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.helper.settingactions.ActionInput;
import com.fenvolia.taskerm.rx.RxUtils;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.R;

public final class SetAssistantActionEdit extends SecureSettingsEdit<ActionInput> {
    public SetAssistantActionEdit(ActionEdit actionEdit, SecureSettingsActionBase<ActionInput> secureSettingsActionBase) {
        super(actionEdit, secureSettingsActionBase);
    }

    @Override
    public boolean containsActionId(int i) {
        return i == 0;
    }

    @Override
    public void subscribeAction(IndexedHasArgs<Action> args, ArgsEditHelper<?, ?, ?, ?, ?> activityActionEdit, ActionInput input) {
        // The superclass handling runs before the picker is started.
        super.subscribeAction(args, activityActionEdit, input);
        RxUtils.runInBackground(new AssistantPicker());
    }

    /**
     * Function0 wrapper that lets the picker be passed to RxUtils.runInBackground. It returns Unit
     * because the picker has no result.
     */
    final class AssistantPicker extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
        AssistantPicker() {
            super(0);
        }

        @Override
        public Object invoke() {
            pickAssistant();
            return kotlin.Unit.INSTANCE;
        }

        // Lists the voice interaction apps and stores the chosen app's package in the first arg.
        private final void pickAssistant() {
            TypedMessage picked;
            ProgressDialogController create = ProgressDialogController.Companion.create$default(ProgressDialogController.Companion, SetAssistantActionEdit.this.getActionEdit(), R.string.dc_getting_assistants, false, 4, null);
            try {
                VoiceInteractionAppList voiceInteractionAppList = new VoiceInteractionAppList(SetAssistantActionEdit.this.getActionEdit());
                // The progress dialog is dismissed as soon as the list is built, so it is closed
                // before the choice dialog opens.
                ProgressDialogController.dismissWith$default(create, null, 1, null);
                // blockingGet waits for the dialog to finish, and a null result is treated as no
                // choice.
                picked = (TypedMessage) DialogBuilders.showSingleChoiceDialog(new ItemListDialog(SetAssistantActionEdit.this.getActionEdit(), (int) R.string.an_set_assistant, (List) voiceInteractionAppList, true, (kotlin.jvm.functions.Function1) AssistantAppDialogItemMapper.INSTANCE, null, null, null, null, null, null, null, null, null, null, 32736, null)).blockingGet();
                if (picked == null) {
                    return;
                }
                VoiceInteractionApp voiceInteractionApp = (VoiceInteractionApp) picked.getValue();
                if (voiceInteractionApp == null) {
                    return;
                }
                // The package name, not a service name, is stored, because SetAssistantAction2
                // resolves the services from the package when it runs.
                SetAssistantActionEdit.this.setStringArg(0, voiceInteractionApp.getPackageName());
            } finally {
                // finally also dismisses the progress dialog when listing the apps or showing the
                // dialog throws, so it is never left open.
                ProgressDialogController.dismissWith$default(create, null, 1, null);
            }
        }
    }
}
