/*
 * Watches sensors for AnySensorEvent by handing all work to one lazily built SensorMonitor. The
 * service calls startMonitor and stopMonitor for the monitor as a whole, and startState and
 * stopState for each profile's state. Each of these forwards to the matching SensorMonitor method.
 * When a value arrives, the SensorMonitor subclass turns it into an int and fires the event's
 * trigger with the input and output it was given.
 */
package com.fenvolia.taskerm.event.sensor;

import android.content.Context;

import com.fenvolia.taskerm.monitor.MonitoredConfigurable;
import com.fenvolia.taskerm.monitor.SensorMonitor;
import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.TaskerEventMonitor;
import com.fenvolia.taskerm.inputoutput.value.ActionInput;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.TaskerProfile;

public final class AnySensorMonitor extends TaskerEventMonitor<AnySensorInput> {
    private final AnySensorEvent event;
    /**
     * The SensorMonitor is created on first use and bound to the event returned by getEvent.
     */
    private final Lazy<SensorMonitor> helper$delegate = LazyKt.lazy(new Function0<SensorMonitor>() {
        @Override
        public SensorMonitor invoke() {
            return this.createHelper();
        }

        public final SensorMonitor createHelper() {
            return new SensorMonitor((MonitoredConfigurable) AnySensorMonitor.this.getEvent(), "") {
                @Override
                public Object createMonitorId(Context context, TaskerProfile profile, ElementHost state) {
                    // Casts the host to EventContext so that the typed overload below decides the
                    // id.
                    return createMonitorId(context, profile, (EventContext) state);
                }

                @Override
                public void handleMonitorEvent(MonitorService service, AnySensorInput input, ActionInput bridge, Object event, ElementHost actionHost) {
                    // The event object must be a Number, and anything else fails the cast with a
                    // ClassCastException.
                    handleIntEvent(service, input, bridge, ((Number) event).intValue(), (EventContext) actionHost);
                }

                public void handleIntEvent(MonitorService context, AnySensorInput input, ActionInput output, int value, EventContext hasArguments) {
                    // Mask 8 leaves the argument before the value to trigger's default, while the
                    // value, boxed as Integer, goes in the next slot and the output bridge follows
                    // it.
                    Event.trigger$default(AnySensorMonitor.this.getEvent(), (Context) context, context, input, null, Integer.valueOf(value), output, 8, null);
                }

                // Each profile gets its own monitor, keyed by the profile id
                public Integer createMonitorId(Context context, TaskerProfile profile, EventContext state) {
                    return profile.getProfileId();
                }
            };
        }
    });

    public final AnySensorEvent getEvent() {
        return this.event;
    }

    @Override
    public boolean startMonitor(MonitorService service) {
        // Whether monitoring starts is the result of the helper's isEnabled check for this
        // service.
        return this.getHelper().isEnabled(service);
    }

    @Override
    public void stopMonitor(MonitorService service) {
        this.getHelper().stop(service);
    }

    @Override
    public boolean startState(MonitorService service, TaskerProfile profile, EventContext state, AnySensorInput input) {
        return this.getHelper().startMonitor(service, profile, (ElementHost) state, input);
    }

    @Override
    public void stopState(MonitorService service, TaskerProfile profile, EventContext state, AnySensorInput input) {
        this.getHelper().stopMonitor(service, profile, (ElementHost) state, input);
    }

    private final SensorMonitor getHelper() {
        return this.helper$delegate.getValue();
    }

    public AnySensorMonitor(AnySensorEvent event) {
        super("AnySensor", (Event) event);
        this.event = event;
    }
}
