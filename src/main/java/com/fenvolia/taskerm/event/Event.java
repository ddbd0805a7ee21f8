/*
 * Base class for a configurable event type, tying an EventSpec to an editor helper, a trigger
 * helper and a monitor type. Firing goes from trigger, or trigger$default when trailing arguments
 * are left out, to the subclass's EventInstance returned by getTrigger. Matching goes through
 * isTriggered, which reads the input of a configured and an occurred EventContext and compares
 * them with matches. Subclasses override the hooks whose defaults do nothing or return fixed
 * values.
 */
package com.fenvolia.taskerm.event;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.inputoutput.value.ActionInput;
import com.fenvolia.taskerm.monitor.MonitorBase;
import com.fenvolia.taskerm.monitor.MonitoredConfigurable;
import com.fenvolia.taskerm.state.Level;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.EventEdit;
import net.ixletro.android.taskerm.EventSpec;
import net.ixletro.android.taskerm.EventSpecs;
import net.ixletro.android.taskerm.MonitorService;

public abstract class Event<TInput, THelperEdit extends EventEditor<TInput>, THelperTrigger extends EventInstance<TInput>, TMonitor extends MonitorBase<TInput, EventContext>> extends MonitoredConfigurable<TInput, THelperEdit, EventEdit, EventContext, EventSpec, TMonitor> {
    public Event(EventSpec spec) {
        super(spec);
        Intrinsics.checkParameterIsNotNull(spec, "spec");
    }

    public abstract THelperTrigger getTrigger();

    // Applies the defaults of the optional trailing arguments of trigger, selected by the bit mask.
    public static void trigger$default(Event event, Context context, MonitorService monitorService, Object input, Object data, Integer code, ActionInput actionInput, int defaults, Object superCall) {
        if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: trigger");
        }
        if ((defaults & 8) != 0) {
            data = null;
        }
        if ((defaults & 16) != 0) {
            code = null;
        }
        if ((defaults & 32) != 0) {
            actionInput = null;
        }
        event.trigger(context, monitorService, input, data, code, actionInput);
    }

    public final void trigger(Context context, MonitorService monitorService, TInput input, Object data, Integer code, ActionInput actionInput) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        // The argument order changes here: code moves to the last position of fire.
        getTrigger().fire(context, monitorService, input, data, actionInput, code);
    }

    @Override
    public Level getTaskerConfig() {
        return Level.Level1;
    }

    public final boolean isTriggered(MonitorService context, EventContext configuredEvent, EventContext occurredEvent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(configuredEvent, "configuredEvent");
        Intrinsics.checkParameterIsNotNull(occurredEvent, "occurredEvent");
        EventContext configured = configuredEvent;
        // The MonitorService is cast to Context to read both inputs, so at run time it must be an
        // Android Context or this throws ClassCastException.
        Context androidContext = (Context) context;
        // With the default matches, which always returns false, no event counts as triggered
        // unless the subclass overrides matches.
        return matches(context, getInput(configured, androidContext), getInput(occurredEvent, androidContext));
    }

    public boolean isOneShot() {
        return false;
    }

    @Override
    protected String getLabel() {
        return EventSpecs.getEventName(getTypeCode());
    }

    public Boolean evaluate(int index, String first, String second) {
        return null;
    }

    /**
     * The default hook does nothing beyond rejecting null arguments.
     */
    public void onOccurred(MonitorService context, EventContext occurredEvent, Bundle extraVars) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(occurredEvent, "occurredEvent");
        Intrinsics.checkParameterIsNotNull(extraVars, "extraVars");
    }

    protected boolean matches(MonitorService context, TInput configured, TInput occurred) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(configured, "configured");
        Intrinsics.checkParameterIsNotNull(occurred, "occurred");
        return false;
    }
}
