/*
 * Defines the any-sensor event: its EventSpec, default input, trigger node, editor and monitor.
 * The monitor and a helper are each created lazily and then kept per event. The helper, built by
 * AnySensorHelperFactory, is a separate instance from the one each AnySensorEdit holds. Icon
 * lookup goes through getArgValue to the helper's resource id for a code, and every call to
 * getHelper builds a new AnySensorEdit bound to this event.
 */
package com.fenvolia.taskerm.event.sensor;

import android.content.res.Resources;

import com.fenvolia.taskerm.monitor.AnySensorHelper;
import com.fenvolia.taskerm.monitor.MonitorBase;
import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.EventInstance;
import com.fenvolia.taskerm.helper.ActionArgsHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.EventEdit;
import net.ixletro.android.taskerm.EventSpec;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class AnySensorEvent extends Event {
    /**
     * Built on the first getMonitor call, and the monitor keeps a reference back to this event.
     */
    private final Lazy<AnySensorMonitor> monitor$delegate = LazyKt.lazy(new Function0<AnySensorMonitor>() {
        @Override
        public AnySensorMonitor invoke() {
            return this.createMonitor();
        }

        public final AnySensorMonitor createMonitor() {
            return new AnySensorMonitor(AnySensorEvent.this);
        }
    });
    private final Lazy<AnySensorHelper> helperEdit$delegate;

    public AnySensorEdit createArgsHelper(EventEdit hasArgsEdit) {
        return new AnySensorEdit(hasArgsEdit, this);
    }

    @Override
    public Integer getVersionCode() {
        return 5219;
    }

    public AnySensorInput createInput() {
        // Mask 15 sets all four bits, so the type, interval and interval type start null and the
        // output sink is a new InputOutputSink.
        return new AnySensorInput(null, null, null, null, 15, null);
    }

    public AnySensorEventNode createNode() {
        return new AnySensorEventNode(this);
    }

    public Integer getArgValue(Resources res, int code, EventContext configurable) {
        return this.getHelperEdit().getMinIntervalTypesResId(res, code);
    }

    @Override
    public boolean isArgEnabled(int type) {
        // Returns false for every type code.
        return false;
    }

    @Override
    public boolean hasStateVarCheck() {
        return true;
    }

    @Override
    public EventInstance getTrigger() {
        return (EventInstance) this.createNode();
    }

    public Object createInputObject() {
        return this.createInput();
    }

    public MonitorBase getMonitorBase() {
        return (MonitorBase) this.getMonitor();
    }

    @Override
    public Integer getIconResId(Resources res, int code, ElementHost configurable) {
        // The icon id is the same value getArgValue returns, the helper's resource id for this
        // code.
        return this.getArgValue(res, code, (EventContext) configurable);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        return (ActionArgsHelper) this.createArgsHelper((EventEdit) hasArgsEdit);
    }

    public AnySensorMonitor getMonitor() {
        return this.monitor$delegate.getValue();
    }

    private final AnySensorHelper getHelperEdit() {
        return this.helperEdit$delegate.getValue();
    }

    public AnySensorEvent() {
        super(new EventSpec(2088, R.string.en_any_sensor, 50, "any_sensor", null, null, false, false, 5, R.string.pl_output_variables, "", 1, 1, R.string.pl_type, "t:1", 1, 0, R.string.pl_min_interval, "100:15000:1000", 1, 0, R.string.pl_min_interval_type, "", 1));
        this.helperEdit$delegate = LazyKt.lazy(AnySensorHelperFactory.INSTANCE);
    }
}
