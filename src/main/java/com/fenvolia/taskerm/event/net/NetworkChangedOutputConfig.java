/*
 * Holds the output class for a network-changed event. It defaults to OutputNetworkChanged.class
 * when built through the masked or no-arg constructor.
 */
package com.fenvolia.taskerm.event.net;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NetworkChangedOutputConfig {
    private Class<OutputNetworkChanged> outputClass;

    public final Class<OutputNetworkChanged> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputNetworkChanged> cls) {
        this.outputClass = cls;
    }

    public NetworkChangedOutputConfig(Class<OutputNetworkChanged> cls) {
        this.outputClass = cls;
    }

    public /* synthetic */ NetworkChangedOutputConfig(Class cls, int i, DefaultConstructorMarker marker) {
        // Bit 1 of i selects OutputNetworkChanged.class in place of cls.
        this((i & 1) != 0 ? OutputNetworkChanged.class : cls);
    }

    public NetworkChangedOutputConfig() {
        // Mask 1 means the null argument is replaced, so outputClass is never null here.
        this(null, 1, null);
    }
}
