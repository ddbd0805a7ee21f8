/*
 * Keeps a registry of action definitions keyed by code, filled from the constructor arguments and
 * backed by ConfigurableMap. Lookups by code, by index and for an argument's choices array go
 * straight to the map. getAllActions builds the full list once through a Kotlin Lazy and returns
 * that cached value on every later call.
 */
package com.fenvolia.taskerm.action;

import android.content.res.Resources;

import com.fenvolia.taskerm.monitor.ConfigurableMap;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.FlaggedMessage;

public final class ActionList extends ConfigurableMap<ActionBase<?, ?, ?>, Action, FlaggedMessage> {
    /**
     * Runs the private constructor first, so the map starts from an empty array before each given
     * action is registered.
     */
    public ActionList(ActionBase<?, ?, ?>... codes) {
        this();
        for (ActionBase<?, ?, ?> c : codes) {
            // Actions are added in argument order, which getAllActions then reflects.
            addConfigurable(c);
        }
    }

    public boolean hasActionCode(int code) {
        return hasConfigurable(code);
    }

    /**
     * The choices array of an action's argument, or -1 when the action has none.
     */
    public final int getChoicesResId(int code, Resources res, int argIndex, Action action) {
        return resolveResId(code, res, argIndex, action);
    }

    public ActionBase<?, ?, ?> getActionAt(int index) {
        return getConfigurableById(index);
    }

    /**
     * Evaluated only on the first getAllActions call; the Lazy then keeps whatever
     * getAllConfigurables returned at that moment.
     */
    private final Lazy allActionsLazy = LazyKt.lazy((Function0) new AllActions());

    public final List<FlaggedMessage> getActionTags() {
        return getSpecs();
    }

    public final List<ActionBase<?, ?, ?>> getAllActions() {
        return (List) allActionsLazy.getValue();
    }
    private ActionList() {
        super(new ActionBase<?, ?, ?>[0]);
    }

    final class AllActions extends Lambda implements Function0 {
        public final List<ActionBase<?, ?, ?>> getActions() {
            return getAllConfigurables();
        }

        @Override
        public final Object invoke() {
            return getActions();
        }

        AllActions() {
            super(0);
        }
    }

    /**
     * Reflection handle that names the allActions property and its getAllActions getter, built
     * once when the class loads.
     */
    static final KProperty[] properties;

    static {
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ActionList.class), "allActions", "getAllActions()Ljava/util/List;");
        properties = new KProperty[]{Reflection.property1(property)};
    }
}
