/*
 * Editor for the secondary-app-opened event. On Samsung devices only, once the base editor has
 * applied its config, it checks whether the system double-tap launch setting points at
 * ActivitySecondaryApp and, if not, offers to point it there. The check runs in
 * DoubleTapLaunchTask on a background thread. It chains a setting read, a yes/no dialog, a setting
 * write and a notice dialog, waiting on each in turn so every step sees the previous step's
 * result.
 */
package com.fenvolia.taskerm.event.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.event.EventEditor;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.securesettings.SecureSetting;
import com.fenvolia.taskerm.securesettings.SecureSettings;
import com.fenvolia.taskerm.securesettings.SettingValue;
import com.fenvolia.taskerm.securesettings.SettingsTable;
import com.fenvolia.taskerm.util.ActivitySecondaryApp;
import com.fenvolia.taskerm.util.ContextUtils;

import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.EventEdit;
import net.ixletro.android.taskerm.R;

public final class SecondaryAppOpenedEdit extends EventEditor<SecondaryAppOpenedConfig> {
    public SecondaryAppOpenedEdit(EventEdit eventEdit, SecondaryAppOpenedEvent secondaryAppOpenedEvent) {
        super(eventEdit, secondaryAppOpenedEvent);
        Intrinsics.checkNotNullParameter(eventEdit, "eventEdit");
        Intrinsics.checkNotNullParameter(secondaryAppOpenedEvent, "event");
    }

    @Override
    public void applyConfigurable(EventContext eventContext) {
        Intrinsics.checkNotNullParameter(eventContext, "configurable");
        // The base editor applies the config first; the Samsung check comes after it, and other
        // devices return right here.
        super.applyConfigurable(eventContext);
        if (!ContextUtils.isSamsung((Context) getActivity())) {
            return;
        }
        // Runs off the main thread because the code below blocks on settings reads, writes and
        // dialogs through blockingGet().
        RxUtils.runInBackground((kotlin.jvm.functions.Function0) new DoubleTapLaunchTask());
    }

    // Offers to make the secondary app activity the target of the double-tap home launch setting
    private final class DoubleTapLaunchTask extends Lambda implements kotlin.jvm.functions.Function0 {
        @Override
        public Object invoke() {
            setDoubleTapLaunchComponent();
            return Unit.INSTANCE;
        }

        public final void setDoubleTapLaunchComponent() {
            try {
                // The same setting descriptor is used for the read and the later write, so both
                // address the same key in the system table.
                SecureSetting secureSetting = new SecureSetting(SettingsTable.System, "double_tab_launch_component", false, 0, 0, 28, null);
                String str = (String) SecureSettings.readSetting((Context) SecondaryAppOpenedEdit.this.getActivity(), secureSetting).blockingGet();
                // ComponentName.flattenToString gives the package/class form, which is the value
                // the setting must hold for this activity.
                String flattenToString = new ComponentName((Context) SecondaryAppOpenedEdit.this.getActivity(), ActivitySecondaryApp.class).flattenToString();
                // areEqual accepts a null read, so an unset setting counts as different and leads
                // on to the dialog.
                if (Intrinsics.areEqual((Object) str, (Object) flattenToString)) {
                    return;
                }
                // Stops unless the user answers yes; this dialog also offers an option to stop
                // reminding.
                if (!((DialogMessage) DialogFactory.showYesNoDialogWithStopReminding((Activity) SecondaryAppOpenedEdit.this.getActivity(), (int) R.string.dt_samsung_double_tap_home, (int) R.string.dc_samsung_double_tap_home_secondary).blockingGet()).isOk()) {
                    return;
                }
                Context context = (Context) SecondaryAppOpenedEdit.this.getActivity();
                Intrinsics.checkNotNullExpressionValue((Object) flattenToString, "valueNeeded");
                SecureSettings.writeSetting(context, new SettingValue(secureSetting, flattenToString)).blockingGet();
                // Shown only after the write has completed, because blockingGet waits for it.
                DialogFactory.showOkResDialog((Activity) SecondaryAppOpenedEdit.this.getActivity(), R.string.dt_samsung_double_tap_home, R.string.dc_reboot_to_apply).blockingGet();
            } catch (Throwable th) {
                RxUtils.handleError((Context) SecondaryAppOpenedEdit.this.getActivity(), th);
            }
        }

        DoubleTapLaunchTask() {
            super(0);
        }
    }
}
