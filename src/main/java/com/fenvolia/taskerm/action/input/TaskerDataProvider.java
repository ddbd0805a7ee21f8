/*
 * Lazy initializer for NavigationBarAction's TaskerDataStore. invoke fetches the active data
 * through getActiveData, using the service as the Context, and only runs when the Lazy is first
 * read.
 */
package com.fenvolia.taskerm.action.input;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.TaskerDataStore;

final class TaskerDataProvider extends Lambda<TaskerDataStore> implements Function0<TaskerDataStore> {
    final ExecuteService service;

    TaskerDataProvider(ExecuteService executeService) {
        super(0);
        this.service = executeService;
    }

    @Override
    public TaskerDataStore invoke() {
        return createTaskerData();
    }

    public final TaskerDataStore createTaskerData() {
        return TaskerDataStore.getActiveData((Context) this.service);
    }
}
