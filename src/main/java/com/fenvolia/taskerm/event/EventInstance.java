/*
 * Turns an event's input object into an EventContext and delivers it. fire first converts the
 * input with toTaskerEvent, then checks by event code whether anything listens: the monitor
 * service when one is given, otherwise FeatureFlags. Only then does it build the extras Bundle and
 * either hand the event to the service or post it as an EventWithExtras. The event given to the
 * constructor supplies the spec code for every conversion.
 */
package com.fenvolia.taskerm.event;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.helper.FeatureFlags;
import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.inputoutput.value.ActionInput;
import com.fenvolia.taskerm.util.BoundPropertyAccessor;
import com.fenvolia.taskerm.util.PropertyAccessor;
import com.fenvolia.taskerm.util.ReflectionHelper;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.MonitorService;

public abstract class EventInstance<TInput> {
    public EventInstance(Event<TInput, ?, ?, ?> event) {
        Intrinsics.checkParameterIsNotNull(event, "eventBase");
        this.eventBase = event;
    }

    private final Event<TInput, ?, ?, ?> eventBase;

    /**
     * The default answer is null, which EventRegistry.evaluateEvent returns as is for triggers
     * that don't override this.
     */
    public Boolean evaluate(int paramIndex, int value) {
        return null;
    }

    public final void fire(Context context, MonitorService monitorService, TInput input, Object data, ActionInput actionInput, Integer code) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        EventContext taskerEvent = toTaskerEvent(input);
        int eventCode = taskerEvent.getEventCode();
        // If the check is false the call ends silently and no bundle is built.
        if (monitorService != null ? monitorService.hasActiveLocationTask(eventCode) : FeatureFlags.Companion.hasEventId(eventCode)) {
            Bundle bundle = ActionInput.Companion.toBundle$default(ActionInput.Companion, context, data, actionInput, null, null, 24, null);
            if (monitorService == null) {
                FeatureFlags.Companion.postEvent(new EventWithExtras(taskerEvent, bundle));
            } else {
                // A null code is sent as -1.
                monitorService.handleEventAsync(code != null ? code.intValue() : -1, taskerEvent, bundle);
            }
        }
    }

    public final EventContext toTaskerEvent(TInput receiver) {
        try {
            Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
            // Argument values are set from the input's InputOutputArg-annotated properties, and the
            // event code comes from the spec.
            EventContext eventContext = new EventContext(this.eventBase.getSpec().getCode());
            Iterable<PropertyAccessor> annotatedProperties = ReflectionHelper.getAnnotatedProperties(receiver.getClass(), InputOutputArg.class);
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(annotatedProperties, 10));
            for (PropertyAccessor property : annotatedProperties) {
                arrayList.add(new BoundPropertyAccessor(receiver, property));
            }
            Iterator iterator = arrayList.iterator();
            while (iterator.hasNext()) {
                BoundPropertyAccessor boundPropertyAccessor = (BoundPropertyAccessor) iterator.next();
                Object value = boundPropertyAccessor.getGetter().invoke(receiver);
                boolean isEnum = true;
                if (value == null || !value.getClass().isEnum()) {
                    isEnum = false;
                }
                if (isEnum) {
                    // Enum values are stored by ordinal, so a constant at ordinal 2 becomes
                    // setIntArg(index, 2); reordering an enum's constants changes the stored
                    // values.
                    value = Integer.valueOf(((Enum) value).ordinal());
                }
                // The index comes from the property's InputOutputArg annotation, so two properties
                // with the same index write the same slot, and the one handled later wins.
                int id = ((InputOutputArg) boundPropertyAccessor.getAnnotation()).getIndex();
                // Only String, Boolean and Integer values reach the context; null and any other
                // type, such as Long, are skipped and leave that argument unset.
                if (value instanceof String) {
                    eventContext.setStringArg(id, (String) value);
                } else if (value instanceof Boolean) {
                    eventContext.setBoolArg(id, ((Boolean) value).booleanValue());
                } else if (value instanceof Integer) {
                    eventContext.setIntArg(id, ((Number) value).intValue());
                }
            }
            return eventContext;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged,
        // checked or not; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
