/*
 * Holds an Intent together with launch options: a new-task flag, accumulated flags and an optional
 * action. The convenience constructors build an explicit intent for an activity class, then fill
 * the remaining options with defaults through the masked constructor.
 */
package com.fenvolia.taskerm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class IntentBuilder {
    private Intent intent;
    private boolean newTask;
    private int flags;
    private String action;

    public final Intent getIntent() {
        return this.intent;
    }

    public final boolean isNewTask() {
        return this.newTask;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final String getAction() {
        return this.action;
    }

    /**
     * Bits are ORed in, so calls accumulate and never clear earlier bits: flags 0x10 followed by
     * addFlags(0x20) leaves 0x30.
     */
    public final IntentBuilder addFlags(int flags) {
        this.flags |= flags;
        return this;
    }

    public IntentBuilder(Intent intent, boolean newTask, int flags, String action) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        this.intent = intent;
        this.newTask = newTask;
        this.flags = flags;
        this.action = action;
    }

    // Applies the defaults selected by the mask bits.
    public IntentBuilder(Intent intent, boolean newTask, int flags, String action, int mask, DefaultConstructorMarker marker) {
        // Bit 2 forces newTask to true, bit 4 resets flags to 0 and bit 8 clears the action.
        this(intent, (mask & 2) != 0 ? true : newTask, (mask & 4) != 0 ? 0 : flags, (mask & 8) != 0 ? null : action);
    }

    public IntentBuilder(Context context, Class<? extends Activity> activity, Bundle intentData) {
        // Mask 14 is 2|4|8, so every default applies: newTask ends up true even though false is
        // passed, flags is 0 and action is null.
        this(createIntent(context, activity, intentData), false, 0, null, 14, null);
    }

    public IntentBuilder(Context context, Class activity, Bundle intentData, int mask, DefaultConstructorMarker marker) {
        // Bit 4 replaces intentData with null, so no extras are copied into the intent.
        this(context, activity, (mask & 4) != 0 ? null : intentData);
    }

    /**
     * Static because it runs inside the this(...) call, before the instance exists.
     */
    private static Intent createIntent(Context context, Class<? extends Activity> activity, Bundle intentData) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intent intent = new Intent(context, (Class) activity);
        // A null bundle is allowed and simply leaves the intent without extras.
        if(intentData != null) {
            intent.putExtras(intentData);
        }

        return intent;
    }
}
