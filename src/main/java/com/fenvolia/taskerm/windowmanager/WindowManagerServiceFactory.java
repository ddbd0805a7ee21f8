/*
 * Zero-argument function that finds the getWindowManagerService method on the WindowManagerGlobal
 * class, calls it through invokeStatic, and wraps the result in a WindowManagerServiceWrapper. It
 * reads the class through the WindowManagers companion, which may set off the class Lazy.
 * WindowManagers keeps this factory's shared instance in its own Lazy.
 */
package com.fenvolia.taskerm.windowmanager;

import kotlin.jvm.internal.Lambda;

import com.fenvolia.taskerm.util.MethodInvoker;
import com.fenvolia.taskerm.util.ReflectionHelper;

final class WindowManagerServiceFactory extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final WindowManagerServiceFactory instance = new WindowManagerServiceFactory();

    WindowManagerServiceFactory() {
        super(0);
    }

    public final WindowManagerServiceWrapper loadWindowManagerService() {
        try {
            MethodInvoker method;
            Class cls = WindowManagers.WindowManagerReflection.access$getWindowManagerGlobalClass(WindowManagers.Companion);
            // A null class and a failed method lookup both end in WindowManagerException. That
            // exception, like any throwable from the lookup or the call, passes through the catch
            // unchanged.
            if (cls == null || (method = ReflectionHelper.getMethod(cls, "getWindowManagerService", "window manager")) == null) {
                throw new WindowManagerException("Window Manager Service doesn't exist");
            }
            Object invokeStatic = method.invokeStatic();
            return new WindowManagerServiceWrapper(invokeStatic);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Object invoke() {
        return loadWindowManagerService();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
