/*
 * Holds the inputs of an action whose output is OutputActionAdmin: an AppOperation, the target
 * apps, an apply flag and a function string. All fields are nullable and have setters. It extends
 * ActionInput. The masked constructor substitutes OutputActionAdmin.class when the output-class
 * bit is set, and the no-argument constructor sets every bit.
 */
package com.fenvolia.taskerm.action.system;

import com.fenvolia.taskerm.helper.settingactions.ActionInput;
import com.fenvolia.taskerm.util.AppBasic;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AdminActionArgs extends ActionInput {
    private AppOperation action;
    private AppBasic[] apps;
    private Boolean apply;
    private String function;
    /**
     * Defaults to OutputActionAdmin.class through the masked constructor.
     */
    private Class<OutputActionAdmin> outputClass;

    public final AppOperation getAction() {
        return this.action;
    }

    public final void setAction(AppOperation action) {
        this.action = action;
    }

    public final AppBasic[] getApps() {
        return this.apps;
    }

    public final void setApps(AppBasic[] apps) {
        this.apps = apps;
    }

    public final Boolean getApply() {
        return this.apply;
    }

    public final void setApply(Boolean apply) {
        this.apply = apply;
    }

    public final String getFunction() {
        return this.function;
    }

    public final void setFunction(String function) {
        this.function = function;
    }

    public final Class<OutputActionAdmin> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputActionAdmin> outputClass) {
        this.outputClass = outputClass;
    }


    public AdminActionArgs(AppOperation action, AppBasic[] apps, Boolean apply, String function, Class<OutputActionAdmin> outputClass) {
        this.action = action;
        this.apps = apps;
        this.apply = apply;
        this.function = function;
        this.outputClass = outputClass;
    }

    // Each set bit in mask makes the matching argument fall back to its default.
    public AdminActionArgs(AppOperation action, AppBasic[] apps, Boolean apply, String function, Class outputClass, int mask, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4 and 8 null action, apps, apply and function. Bit 16 replaces outputClass
        // with OutputActionAdmin.class.
        this((mask & 1) != 0 ? null : action,
                (mask & 2) != 0 ? null : apps,
                (mask & 4) != 0 ? null : apply,
                (mask & 8) != 0 ? null : function,
                (mask & 16) != 0 ? OutputActionAdmin.class : outputClass);
    }

    public AdminActionArgs() {
        // 31 = 1+2+4+8+16, so every field takes its default: four nulls and
        // OutputActionAdmin.class.
        this(null, null, null, null, null, 31, null);
    }


}
