/*
 * Keeps two process-wide Lazy values, one for the WindowManagerGlobal class and one for the window
 * manager service wrapper, each filled by its factory's shared instance. Callers go through
 * Companion: getWindowManagerService reads the service Lazy. That factory then reads the class
 * Lazy through access$getWindowManagerGlobalClass, so the class is loaded before the service is
 * built.
 */
package com.fenvolia.taskerm.windowmanager;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class WindowManagers {

    public static final class WindowManagerReflection {

        private WindowManagerReflection() {
        }

        public WindowManagerReflection(kotlin.jvm.internal.DefaultConstructorMarker gVar) {
            this();
        }

        /**
         * Gives WindowManagerServiceFactory a way to reach the private class getter.
         */
        public static final Class access$getWindowManagerGlobalClass(WindowManagerReflection companion) {
            return companion.getWindowManagerGlobalClass();
        }

        private final Class<?> getWindowManagerGlobalClass() {
            Lazy windowManagerGlobalClassLazy = WindowManagers.getWindowManagerGlobalClassLazy();
            KProperty property = $$delegatedProperties[0];
            return (Class) windowManagerGlobalClassLazy.getValue();
        }

        public final com.fenvolia.taskerm.windowmanager.WindowManagerServiceWrapper getWindowManagerService() {
            Lazy windowManagerServiceLazy = WindowManagers.getWindowManagerServiceLazy();
            KProperty property = $$delegatedProperties[1];
            return (WindowManagerServiceWrapper) windowManagerServiceLazy.getValue();
        }

        /**
         * Property descriptors for the two values: index 0 is the class and index 1 the service,
         * matching the reads in the two getters.
         */
        static final KProperty[] $$delegatedProperties = {
                (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(WindowManagerReflection.class), "windowManagerGlobalClass", "getWindowManagerGlobalClass()Ljava/lang/Class;")),
                (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(WindowManagerReflection.class), "windowManagerService", "getWindowManagerService()Lcom/fenvolia/taskerm/windowmanager/WindowManagerService;"))};
    }

    public static final WindowManagerReflection Companion = new WindowManagerReflection(null);
    /**
     * Both Lazy objects are created when the class initialises, but neither factory runs until
     * getValue is first called on it.
     */
    private static final Lazy windowManagerGlobalClassLazy = LazyKt.lazy((kotlin.jvm.functions.Function0) WindowManagerGlobalClassFactory.instance);
    private static final Lazy windowManagerServiceLazy = LazyKt.lazy((kotlin.jvm.functions.Function0) WindowManagerServiceFactory.instance);

    public static final Lazy getWindowManagerGlobalClassLazy() {
        return windowManagerGlobalClassLazy;
    }

    public static final Lazy getWindowManagerServiceLazy() {
        return windowManagerServiceLazy;
    }
}
