/*
 * Holds the settings of the app-changed event: an optional package name and the class that
 * describes its output, both changeable through getters and setters. The InputOutputArg indices
 * fix the argument order, with the output class at 0 and the package name at 1.
 */
package com.fenvolia.taskerm.event.app;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;

import com.fenvolia.taskerm.util.AppBasic;

public final class AppChangedConfig {
    @InputOutputArg(getIndex = 0)
    private Class<AppBasic> outputClass;
    @InputOutputArg(getIndex = 1)
    private String packageName;

    public AppChangedConfig(String str, Class<AppBasic> cls) {
        this.packageName = str;
        this.outputClass = cls;
    }

    /**
     * Bit 1 of i sets str to null and bit 2 sets cls to AppBasic.class; for example i = 3, as the
     * no-argument constructor passes, gives (null, AppBasic.class).
     */
    public AppChangedConfig(String str, Class cls, int i, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? AppBasic.class : cls);
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setPackageName(String str) {
        this.packageName = str;
    }

    public final Class<AppBasic> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<AppBasic> cls) {
        this.outputClass = cls;
    }

    public AppChangedConfig() {
        this(null, null, 3, null);
    }
}
