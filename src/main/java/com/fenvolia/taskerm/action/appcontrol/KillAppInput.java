/*
 * Holds the kill-app arguments: the app at index 0 and an optional use-root flag at index 1. A
 * null flag is read as false.
 */
package com.fenvolia.taskerm.action.appcontrol;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.util.AppBasic;

public final class KillAppInput {
    @InputOutputArg(getIndex = 0)
    private AppBasic appPackage;
    private Boolean useRoot;

    public KillAppInput(AppBasic appPackage, Boolean useRoot) {
        this.appPackage = appPackage;
        this.useRoot = useRoot;
    }

    public AppBasic getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(AppBasic appPackage) {
        this.appPackage = appPackage;
    }

    @InputOutputArg(getIndex = 1)
    public Boolean get_useRoot() {
        return useRoot;
    }

    public void set_useRoot(Boolean useRoot) {
        this.useRoot = useRoot;
    }

    /**
     * Null-safe view of the flag, used by the executor and the permission check; an unset flag
     * means no root.
     */
    public boolean getUseRoot() {
        return useRoot != null ? useRoot : false;
    }

    public KillAppInput() {
        this(null, null);
    }
}
