/*
 * Zero-argument function that loads the android.view.WindowManagerGlobal class by name.
 * WindowManagers holds its shared instance in a Lazy, so the lookup waits until the class is first
 * read. A missing class surfaces as ClassNotFoundException, rethrown unchecked, and never as null.
 */
package com.fenvolia.taskerm.windowmanager;

import kotlin.jvm.internal.Lambda;

final class WindowManagerGlobalClassFactory extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final WindowManagerGlobalClassFactory instance = new WindowManagerGlobalClassFactory();

    WindowManagerGlobalClassFactory() {
        super(0);
    }

    public final Class<?> loadWindowManagerGlobalClass() {
        try {
            return Class.forName("android.view.WindowManagerGlobal");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Object invoke() {
        return loadWindowManagerGlobalClass();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
