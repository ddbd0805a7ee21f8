/*
 * Zero-argument function that builds an AllEvents group of nine event instances. EventRegistry
 * hands the shared INSTANCE to a Kotlin lazy, so through the registry the group is built on first
 * access and then reused.
 */
package com.fenvolia.taskerm.event;

import com.fenvolia.taskerm.event.app.AppChangedEvent;
import com.fenvolia.taskerm.event.app.SecondaryAppOpenedEvent;
import com.fenvolia.taskerm.event.datetime.AlarmChangedEvent;
import com.fenvolia.taskerm.event.hardware.FingerprintGestureEvent;
import com.fenvolia.taskerm.event.media.MusicTrackChangedEvent;
import com.fenvolia.taskerm.event.net.BluetoothConnectDisconnectEvent;
import com.fenvolia.taskerm.event.sensor.AnySensorEvent;
import com.fenvolia.taskerm.event.sensor.SignificantMotionEvent;
import com.fenvolia.taskerm.event.system.LogCatEvent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AllEventsFactory extends Lambda<AllEvents> implements Function0<AllEvents> {
    public static final AllEventsFactory INSTANCE = new AllEventsFactory();

    AllEventsFactory() {
        super(0);
    }

    public final AllEvents create() {
        // Each call makes new event objects, so calling create directly instead of going through
        // EventRegistry yields a separate group with its own instances.
        return new AllEvents(new AppChangedEvent(), new BluetoothConnectDisconnectEvent(), new MusicTrackChangedEvent(), new SecondaryAppOpenedEvent(), new SignificantMotionEvent(), new AlarmChangedEvent(), new LogCatEvent(), new AnySensorEvent(), new FingerprintGestureEvent());
    }

    @Override
    public AllEvents invoke() {
        return create();
    }
}
