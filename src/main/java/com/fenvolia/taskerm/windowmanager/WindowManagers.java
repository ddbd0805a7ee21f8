package com.fenvolia.taskerm.windowmanager;

import b.d_2;
import b.e_2;
import b.f.b.v;
import b.f.b.x;
import b.i.g;

/**
 * Holds two process-wide lazies: one for the WindowManagerGlobal class and one for the service
 * wrapper built from it.
 */
public final class WindowManagers {

    /**
     * Companion accessor that reads the shared lazies; the property entries exist only to describe
     * each delegated property.
     */
    public static final class WindowManagerReflection {

        private WindowManagerReflection() {
        }

        public WindowManagerReflection(b.f.b.g gVar) {
            this();
        }

        /**
         * Static bridge so the service factory can reach the private class getter.
         */
        public static final Class access$getWindowManagerGlobalClass(WindowManagerReflection companion) {
            return companion.getWindowManagerGlobalClass();
        }

        /**
         * The class lookup runs once per process; a lookup failure propagates from the first call.
         */
        private final Class<?> getWindowManagerGlobalClass() {
            d_2 windowManagerGlobalClassLazy = WindowManagers.getWindowManagerGlobalClassLazy();
            g property = $$delegatedProperties[0];
            return (Class) windowManagerGlobalClassLazy.b();
        }

        /**
         * The first call triggers the reflection in WindowManagerServiceFactory; later calls
         * return the cached wrapper.
         */
        public final com.fenvolia.taskerm.windowmanager.WindowManagerServiceWrapper getWindowManagerService() {
            d_2 windowManagerServiceLazy = WindowManagers.getWindowManagerServiceLazy();
            g property = $$delegatedProperties[1];
            return (WindowManagerServiceWrapper) windowManagerServiceLazy.b();
        }

        /**
         * Index 0 describes windowManagerGlobalClass and index 1 describes windowManagerService,
         * matching the indexes read by the two getters.
         */
        static final g[] $$delegatedProperties = {
                (g) x.a(new v(x.a(WindowManagerReflection.class), "windowManagerGlobalClass", "getWindowManagerGlobalClass()Ljava/lang/Class;")),
                (g) x.a(new v(x.a(WindowManagerReflection.class), "windowManagerService", "getWindowManagerService()Lcom/fenvolia/taskerm/windowmanager/WindowManagerService;"))};
    }

    public static final WindowManagerReflection Companion = new WindowManagerReflection(null);
    /**
     * The service lazy depends on this one through the companion, so the service load always
     * resolves the class first.
     */
    private static final d_2 windowManagerGlobalClassLazy = e_2.a((b.f.a.a_2) WindowManagerGlobalClassFactory.instance);
    private static final d_2 windowManagerServiceLazy = e_2.a((b.f.a.a_2) WindowManagerServiceFactory.instance);

    public static final d_2 getWindowManagerGlobalClassLazy() {
        return windowManagerGlobalClassLazy;
    }

    public static final d_2 getWindowManagerServiceLazy() {
        return windowManagerServiceLazy;
    }
}
