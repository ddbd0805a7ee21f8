/*
 * Base for strategies that resolve an app parameter into an AppCollection. It keeps the Context
 * given at construction and exposes it to subclasses through getContext.
 */
package com.fenvolia.taskerm.action.audio;

import android.content.Context;

public abstract class AppFinder {
    private final Context context;

    public abstract AppCollection find(String param, String[] ignore, boolean anyMatch, boolean launchableOnly);

    protected final Context getContext() {
        return context;
    }

    public AppFinder(Context service) {
        this.context = service;
    }
}
