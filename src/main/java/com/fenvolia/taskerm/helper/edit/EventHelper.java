/*
 * Argument-editing helper for the event edit screen, mirroring the action helper: events come from
 * EventRegistry and each event builds its own delegate. It can also fill a text field from an NFC
 * tag by handing NfcTagReadTask a getter for either the tag id or the payload. It reads, and may
 * turn on, a secure setting that lets the assist gesture reach any assistant. That setting is
 * written directly when write-secure-settings permission is already granted; otherwise a yes/no
 * dialog is shown, and only an OK answer opens a web page.
 */
package com.fenvolia.taskerm.helper.edit;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvolia.taskerm.monitor.Configurable;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.AllEvents;
import com.fenvolia.taskerm.event.EventRegistry;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.nfc.NFCTagTasker;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.PermissionRequester;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.EventEdit;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class EventHelper extends ArgsEditHelper {

    public EventHelper(EventEdit activity) {
        super(activity);
    }

    @Override
    public ActionArgsHelper createDelegate(HasArgsEdit edit, Configurable configurable) {
        // Same cast-and-dispatch as the action helper; a configurable that is not an Event fails
        // the cast.
        return createDelegate((EventEdit) edit, (Event) configurable);
    }

    @Override
    public AllEvents getAllConfigurables() {
        return EventRegistry.getAllEvents();
    }

    public ActionArgsHelper<EventContext, ?, EventEdit> createDelegate(EventEdit eventEdit, Event<?, ?, ?, ?> event) {
        return ((Event) event).getHelper(eventEdit);
    }

    public final void setupViews(Spinner[] spinners, EditText[] editTexts) {
        selectCustomSettingBase(spinners, editTexts, false);
    }

    private void readNfcIntoTexts(EditText[] editTexts, int index, Function1<? super NFCTagTasker, String> readNfc){
        // The task blocks while it waits for a tag, so it is passed to launchInBackground instead
        // of being run here.
        launchInBackground(new NfcTagReadTask(this, readNfc, editTexts, index));
    }

    public final void setIdFromNfc(EditText[] editTexts){
        // The id goes into field 0 and, in setPayloadFromNfc, the payload into field 1.
        readNfcIntoTexts(editTexts, 0,
             NfcIdGetter.instance
        );
    }

    public final void setPayloadFromNfc(EditText[] editTexts){
        readNfcIntoTexts(editTexts, 1,
                NfcPayloadGetter.instance
        );

    }

    public final boolean isAssistGestureEnabled(){
        // Comparing with "1".equals also treats a missing setting, which reads as null, as turned
        // off.
        return "1".equals(Settings.Secure.getString(
                ((EventEdit) getActivity()).getContentResolver(),
                "assist_gesture_any_assistant"
        ));
    }

    // On Pixel devices, lets the squeeze gesture launch any assistant.
    public final void promptPixelSqueezeAssist(){
        // When Build.MODEL is null the method does nothing.
        String model = Build.MODEL;
        if (model != null) {
            // Only models whose name contains the checked string go on, and only while the setting
            // is not already on.
            if (!model.contains("Pixel"))
                return;
            if(isAssistGestureEnabled())
                return;
            // With the permission already granted, the setting is written directly and no dialog
            // is shown.
            boolean existingPermission = PermissionRequester.forWriteSecureSettingsPermissions(getContext()).isAllGranted();

            if (existingPermission) {
                Settings.Secure.putString(
                        ((EventEdit) getActivity()).getContentResolver(),
                        "assist_gesture_any_assistant",
                        "1"
                );
                return;
            }
            subscribeSingle(DialogFactory.showYesNoDialogWithStopReminding(getActivity(), R.string.en_assist, R.string.dc_pixel_squeeze_assist),
                    new Consumer<DialogMessage>() {
                        @Override
                        public void accept(DialogMessage result) {
                            // Any answer other than OK leaves the setting untouched and opens
                            // nothing.
                            if(!result.isOk())
                                return;
                            ContextUtils.openUrl(
                                    (Context) EventHelper.this.getActivity(),
                                    "https://www.xda-developers.com/android-q-google-pixel-2-pixel-3-remap-active-edge/");
                        }
                    });
        }
    }

}
