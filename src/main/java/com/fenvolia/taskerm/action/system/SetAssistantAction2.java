/*
 * Runs the set-assistant action. It reads an app package from the first variable, resolves that
 * app's voice interaction and recognition service names, and writes them into Secure settings. An
 * empty or missing package, or an app with no interaction service name, ends in an error message
 * before anything is written. The recognition service is written only after both assistant keys
 * succeed.
 */
package com.fenvolia.taskerm.action.system;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionInput;
import com.fenvolia.taskerm.helper.settingactions.SettingWriteAction;
import com.fenvolia.taskerm.securesettings.SettingValue;
import com.fenvolia.taskerm.securesettings.SettingsTable;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class SetAssistantAction2 extends SettingWriteAction<ActionInput> {
    private boolean enabled;

    public boolean isEnabled() {
        return this.enabled;
    }

    public SetAssistantAction2(ExecuteService executeService, Action action, SecureSettingsActionBase<ActionInput> secureSettingsActionBase) {
        super(executeService, action, secureSettingsActionBase);
    }

    // Writes the assistant and voice interaction service, then the recognition service if there is one.
    private final Result applyAssistant(String str, String str2) {
        Result applyAll;
        getService().getContentResolver();
        applyAll = applyAll((SettingValue[]) new SettingValue[]{new SettingValue(SettingsTable.Secure, "assistant", str, false, 0, 0, 48, null), new SettingValue(SettingsTable.Secure, "voice_interaction_service", str, false, 0, 0, 48, null)}, true);
        // Returning here means the recognition service is not written when the first write fails.
        if (!applyAll.isSuccess()) {
            return applyAll;
        }
        // When the app has no recognition service name, the current voice_recognition_service
        // value is left as it is.
        if (str2 == null) {
            return applyAll;
        }
        return applyAll((SettingValue[]) new SettingValue[]{new SettingValue(SettingsTable.Secure, "voice_recognition_service", str2, false, 0, 0, 48, null)}, true);
    }

    @Override
    public Result execute(ActionInput actionInput) {
        String str3;
        String str2 = (String) getVar(0, String.class);
        boolean z = true;
        // A null variable becomes "", so null and empty both fail the length check below.
        if (str2 == null) {
            str3 = "";
        } else {
            str3 = str2;
        }
        CharSequence charSequence = str3;
        if (charSequence.length() != 0) {
            z = false;
        }
        if (z) {
            return (Result) Results.errorMessage("Have to provide an app to be an assistant");
        }
        VoiceInteractionApp voiceInteractionApp = new VoiceInteractionApp(getService(), str3);
        String interactionServiceName2 = voiceInteractionApp.getInteractionServiceName();
        if (interactionServiceName2 == null) {
            return (Result) Results.errorMessage("Couldn't find assistant for the selected app");
        }
        // The recognition service name may be null, in which case applyAssistant writes only the
        // two assistant keys.
        return applyAssistant(interactionServiceName2, voiceInteractionApp.getRecognitionServiceName());
    }
}
