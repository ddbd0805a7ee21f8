/*
 * Editor helper for an event's configuration screen. It keeps the EventEdit activity and the event
 * being edited, and it routes RxJava Single subscriptions through the activity's helper instead of
 * subscribing directly.
 */
package com.fenvolia.taskerm.event;

import io.reactivex.Single;

import com.fenvolia.taskerm.helper.ActionArgsHelper;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.EventEdit;

public abstract class EventEditor<TInput> extends ActionArgsHelper<EventContext, TInput, net.ixletro.android.taskerm.EventEdit> {
    public EventEditor(net.ixletro.android.taskerm.EventEdit eventEdit, Event<TInput, ?, ?, ?> eventBase) {
        super(eventEdit, eventBase);
        Intrinsics.checkParameterIsNotNull(eventEdit, "eventEdit");
        Intrinsics.checkParameterIsNotNull(eventBase, "eventBase");
        this.eventBase = eventBase;
        this.eventEdit = eventEdit;
    }

    private final net.ixletro.android.taskerm.EventEdit eventEdit;
    private final Event<TInput, ?, ?, ?> eventBase;

    public final net.ixletro.android.taskerm.EventEdit getActivity() {
        return this.eventEdit;
    }

    @Override
    public <T> void subscribeOn(Single<T> receiver, io.reactivex.functions.Consumer<T> consumer) {
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
        this.eventEdit.helper.subscribeSingle(receiver, consumer);
    }
}
