/*
 * Defines the secondary-app-opened event: its EventSpec, a config holding only the output class,
 * the editor with the Samsung double-tap check, and the trigger instance. Each untyped override
 * forwards to a typed factory that builds a new object on every call.
 */
package com.fenvolia.taskerm.event.app;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventInstance;
import com.fenvolia.taskerm.helper.ActionArgsHelper;

import net.ixletro.android.taskerm.EventEdit;
import net.ixletro.android.taskerm.EventSpec;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class SecondaryAppOpenedEvent extends EventBase {
    @Override
    public ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        // Throws ClassCastException for an edit screen that is not an EventEdit.
        return createEditorFor((EventEdit) hasArgsEdit);
    }

    @Override
    public Object createInput() {
        return createConfig();
    }

    @Override
    public EventInstance getTrigger() {
        return (EventInstance) createInstance();
    }

    public SecondaryAppOpenedInstance createInstance() {
        return new SecondaryAppOpenedInstance(this);
    }

    public SecondaryAppOpenedConfig createConfig() {
        return new SecondaryAppOpenedConfig(null, 1, null);
    }

    public SecondaryAppOpenedEdit createEditorFor(EventEdit eventEdit) {
        Intrinsics.checkNotNullParameter(eventEdit, "hasArgsEdit");
        return new SecondaryAppOpenedEdit(eventEdit, this);
    }

    public SecondaryAppOpenedEvent() {
        // Unlike AppChangedEvent, this spec passes no R.string.pl_package argument, and its config
        // has no packageName field.
        super(new EventSpec(2077, R.string.en_secondary_app_opened, 95, "secondary_app_opened", null, null, false, false, 5, R.string.pl_output_variables, "", 1));
    }

    @Override
    public Integer getVersionCode() {
        return 5192;
    }

    @Override
    public boolean isDefaultValid() {
        return true;
    }
}
