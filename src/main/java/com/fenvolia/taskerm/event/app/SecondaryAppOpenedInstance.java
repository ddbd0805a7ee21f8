/*
 * Trigger instance for the secondary-app-opened event, typed to SecondaryAppOpenedConfig; a null
 * event throws only after the super constructor has received it.
 */
package com.fenvolia.taskerm.event.app;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.event.EventInstance;

public final class SecondaryAppOpenedInstance extends EventInstance<SecondaryAppOpenedConfig> {
    public SecondaryAppOpenedInstance(SecondaryAppOpenedEvent secondaryAppOpenedEvent) {
        super(secondaryAppOpenedEvent);
        Intrinsics.checkNotNullParameter(secondaryAppOpenedEvent, "eventBase");
    }
}
