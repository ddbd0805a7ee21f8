/*
 * Config of the secondary-app-opened event; its only field is the output class, at argument index
 * 0, which defaults to OutputSecondaryAppOpened.
 */
package com.fenvolia.taskerm.event.app;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;

public final class SecondaryAppOpenedConfig {
    @InputOutputArg(getIndex = 0)
    private Class<OutputSecondaryAppOpened> outputClass;

    public SecondaryAppOpenedConfig(Class<OutputSecondaryAppOpened> cls) {
        this.outputClass = cls;
    }
    /**
     * Bit 1 of i swaps cls for OutputSecondaryAppOpened.class; the no-argument constructor passes
     * 1, so a default config always holds that class.
     */
    public SecondaryAppOpenedConfig(Class cls, int i, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? OutputSecondaryAppOpened.class : cls);
    }

    public final Class<OutputSecondaryAppOpened> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputSecondaryAppOpened> cls) {
        this.outputClass = cls;
    }

    public SecondaryAppOpenedConfig() {
        this(null, 1, null);
    }
}
