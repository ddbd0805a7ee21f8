/*
 * Carries the context and intent of one alarm-changed broadcast to subscribers. The context must
 * not be null, while the intent may be null and is stored as given.
 */
package com.fenvolia.taskerm.event.datetime;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class AlarmChangedInfo {
    private final Context context;
    private final Intent intent;

    public AlarmChangedInfo(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.intent = intent;
    }

    public final Context getContext() {
        return this.context;
    }
}
