/*
 * Action input with two nullable settings, an OrientationMode at InputOutputArg index 0 and a
 * Boolean at index 1, read and written through plain getters and setters. No getter here supplies
 * a default, so callers see null whenever a setting was never given.
 */
package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.helper.settingactions.ActionInput;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RotationOptions extends ActionInput {
    @InputOutputArg(getIndex = 0)
    private OrientationMode forceRotationMode;
    @InputOutputArg(getIndex = 1)
    private Boolean alternativeMethod;

    public RotationOptions(OrientationMode orientationMode, Boolean alternativeMethod) {
        this.forceRotationMode = orientationMode;
        this.alternativeMethod = alternativeMethod;
    }

    // each set bit in i leaves the matching argument null
    public RotationOptions(OrientationMode orientationMode, Boolean alternativeMethod, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? null : orientationMode, (i & 2) != 0 ? null : alternativeMethod);
    }

    public final OrientationMode getForceRotationMode() {
        return this.forceRotationMode;
    }

    public final void setForceRotationMode(OrientationMode orientationMode) {
        this.forceRotationMode = orientationMode;
    }

    public final Boolean getAlternativeMethod() {
        return this.alternativeMethod;
    }

    public final void setAlternativeMethod(Boolean alternativeMethod) {
        this.alternativeMethod = alternativeMethod;
    }

    /**
     * Mask 3 covers bits 1 and 2, so the no-argument form leaves both the mode and the Boolean
     * null.
     */
    public RotationOptions() {
        this((OrientationMode) null, (Boolean) null, 3, (DefaultConstructorMarker) null);
    }
}
