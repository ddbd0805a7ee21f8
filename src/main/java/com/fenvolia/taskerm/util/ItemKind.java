/*
 * Names three kinds of item, and each kind carries a function that turns an integer id into a
 * display name by handing the id to a separate lookup class.
 */
package com.fenvolia.taskerm.util;

import net.ixletro.android.taskerm.ActionInfoUtil;
import net.ixletro.android.taskerm.EventSpecs;
import net.ixletro.android.taskerm.StateNames;

public enum ItemKind {
    Event(i -> EventSpecs.getEventName(i)), State(i -> StateNames.getName(i)), Action(i -> ActionInfoUtil.getName(i));

    private final kotlin.jvm.functions.Function1<Integer, String> nameGetter;

    ItemKind(kotlin.jvm.functions.Function1<? super Integer, String> getName) {
        // The cast only narrows the parameter type to Integer, which each constant's lambda
        // accepts.
        this.nameGetter = (kotlin.jvm.functions.Function1<Integer, String>) getName;
    }

    public final kotlin.jvm.functions.Function1<Integer, String> getNameGetter() {
        return nameGetter;
    }
}
