/*
 * Base for generic actions executed inside a Service: getRunnerClass names ServiceGenericAction as
 * the component that runs them, and startRunning launches the start Intent through
 * ContextPermissions. Subclasses either pass a fixed id or use the mask constructor to get a
 * random UUID.
 */
package com.fenvolia.taskerm.genericaction;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.ContextPermissions;

import java.util.UUID;

public abstract class GenericActionService extends GenericAction<Service> {
    public GenericActionService(String id) {
        super(id);
        Intrinsics.checkParameterIsNotNull(id, "id");
    }

    // Default-argument constructor: when bit 1 is set the id is a random UUID
    public GenericActionService(String id, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? UUID.randomUUID().toString() : id);
    }

    @Override
    public Class<?> getRunnerClass() {
        return ServiceGenericAction.class;
    }

    @Override
    public void startRunning(Context context, Intent startIntent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(startIntent, "startIntent");
        ContextPermissions.startForegroundOrService$default(context, startIntent, 0, true, false, 20, null);
    }

    public GenericActionService() {
        // Mask 1 makes this no-arg form always generate a UUID id.
        this(null, 1, null);
    }
}
