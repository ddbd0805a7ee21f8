/*
 * Supplies the Lazy initializer for NavigationBarAction's NavigationBarTasks. invoke builds a new
 * instance around the stored service, so the object is made only when the Lazy is first read.
 */
package com.fenvolia.taskerm.action.input;

import android.content.Context;

import com.fenvolia.taskerm.navigationbar.NavigationBarTasks;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.ExecuteService;

final class NavigationBarTasksFactory extends Lambda<NavigationBarTasks> implements Function0<NavigationBarTasks> {
    final ExecuteService service;

    NavigationBarTasksFactory(ExecuteService executeService) {
        super(0);
        this.service = executeService;
    }

    @Override
    public NavigationBarTasks invoke() {
        return createNavigationBarTasks();
    }

    public final NavigationBarTasks createNavigationBarTasks() {
        // The cast requires the ExecuteService passed at construction to be a Context.
        return new NavigationBarTasks((Context) this.service);
    }
}
