/*
 * Defines the alarm-changed event: its EventSpec, a default config with no package name, the
 * editor and the trigger instance. Each untyped override forwards to a typed factory that returns
 * a new object per call. Unlike AppChangedEvent, it does not override getPermissions.
 */
package com.fenvolia.taskerm.event.datetime;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventInstance;
import com.fenvolia.taskerm.helper.ActionArgsHelper;

import net.ixletro.android.taskerm.EventEdit;
import net.ixletro.android.taskerm.EventSpec;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class AlarmChangedEvent extends EventBase {
    @Override
    public ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        // An edit screen that is not an EventEdit throws ClassCastException here.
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

    public AlarmChangedInstance createInstance() {
        return new AlarmChangedInstance(this);
    }

    public AlarmChangedConfig createConfig() {
        // Mask 3 leaves the package name null and uses OutputQueryNextAlarm as the output class.
        return new AlarmChangedConfig(null, null, 3, null);
    }

    public AlarmChangedEdit createEditorFor(EventEdit eventEdit) {
        Intrinsics.checkNotNullParameter(eventEdit, "hasArgsEdit");
        return new AlarmChangedEdit(eventEdit, this);
    }

    public AlarmChangedEvent() {
        super(new EventSpec(2084, R.string.en_alarm_changed, 10, "alarm_changed", null, null, false, false, 5, R.string.pl_output_variables, "", 1, 1, R.string.pl_package, "apppakc", 0));
    }

    @Override
    public Integer getVersionCode() {
        return 5213;
    }
}
