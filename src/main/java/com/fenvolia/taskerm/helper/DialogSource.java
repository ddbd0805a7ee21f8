/*
 * Abstract source of the Activity, plus an optional theme id, used to show a dialog.
 */
package com.fenvolia.taskerm.helper;

import android.app.Activity;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class DialogSource {
    private DialogSource() {
    }

    /**
     * The marker is ignored; subclasses call super(null) to reach the private constructor.
     */
    public DialogSource(DefaultConstructorMarker marker) {
        this();
    }

    public abstract Integer getThemeId();

    public abstract Activity getActivity();
}
