/*
 * Settings of the alarm-changed event: an optional package name and an output class described by
 * OutputQueryNextAlarm. It uses the same argument indices as the app-changed config, with the
 * output class at 0 and the package name at 1.
 */
package com.fenvolia.taskerm.event.datetime;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.fenvolia.taskerm.action.system.OutputQueryNextAlarm;

public final class AlarmChangedConfig {
    @InputOutputArg(getIndex = 0)
    private Class<OutputQueryNextAlarm> outputClass;
    @InputOutputArg(getIndex = 1)
    private String packageName;

    public AlarmChangedConfig(String str, Class<OutputQueryNextAlarm> cls) {
        this.packageName = str;
        this.outputClass = cls;
    }

    /**
     * Bit 1 of i sets str to null and bit 2 sets cls to OutputQueryNextAlarm.class; the
     * no-argument constructor passes 3, giving (null, OutputQueryNextAlarm.class).
     */
    public AlarmChangedConfig(String str, Class cls, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? OutputQueryNextAlarm.class : cls);
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setPackageName(String str) {
        this.packageName = str;
    }

    public final Class<OutputQueryNextAlarm> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputQueryNextAlarm> cls) {
        this.outputClass = cls;
    }

    public AlarmChangedConfig() {
        this(null, null, 3, null);
    }
}
