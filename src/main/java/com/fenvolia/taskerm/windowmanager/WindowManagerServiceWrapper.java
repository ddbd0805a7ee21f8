package com.fenvolia.taskerm.windowmanager;

import java.lang.reflect.Method;

/**
 * Calls the system window manager service (IWindowManager) through reflection for the default
 * display's density.
 */
public final class WindowManagerServiceWrapper {
    private static final int DEFAULT_DISPLAY = 0;
    private final Object service;

    public WindowManagerServiceWrapper(Object service) {
        this.service = service;
    }

    private Object call(String name, Class<?>[] types, Object... args) {
        if (this.service == null) {
            throw new WindowManagerException("Window Manager Service doesn't exist");
        }
        try {
            Method method = this.service.getClass().getMethod(name, types);
            return method.invoke(this.service, args);
        } catch (Exception e) {
            throw new WindowManagerException("Can't call " + name + " on the Window Manager Service: " + e);
        }
    }

    /**
     * The density in use: the forced one if set, otherwise the display's own.
     */
    public int getDensity() {
        return ((Number) call("getBaseDisplayDensity", new Class<?>[]{int.class}, DEFAULT_DISPLAY)).intValue();
    }

    /**
     * Forces the density for the current user, or clears the forced one when density is not above
     * zero.
     */
    public void setDensity(int density) {
        // Each user's app uids take a range of 100000.
        int userId = android.os.Process.myUid() / 100000;
        if (density > 0) {
            call("setForcedDisplayDensityForUser", new Class<?>[]{int.class, int.class, int.class}, DEFAULT_DISPLAY, density, userId);
        } else {
            call("clearForcedDisplayDensityForUser", new Class<?>[]{int.class, int.class}, DEFAULT_DISPLAY, userId);
        }
    }
}
