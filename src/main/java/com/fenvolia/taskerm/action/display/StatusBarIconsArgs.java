package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.helper.settingactions.ActionInput;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StatusBarIconsArgs extends ActionInput {
    // An empty list is written to the setting as the text "null"
    public final String getIconsToHideForExecute() {
        String it = getIconsToHide();
        return (it == null || it.length() == 0 ? "null" : it);
    }

    @InputOutputArg(getIndex = 0)
    private String iconsToHide;

    public final String getIconsToHide() {
        return iconsToHide;
    }

    public final void setIconsToHide(String iconsToHide) {
        this.iconsToHide = iconsToHide;
    }

    public StatusBarIconsArgs(String iconsToHide) {
        this.iconsToHide = iconsToHide;
    }

    // Default-argument constructor: set bits in mask select the defaulted parameters
    public StatusBarIconsArgs(String iconsToHide, int mask, DefaultConstructorMarker marker) {
        // Bit 1 set defaults iconsToHide to null, so the passed value is ignored.
        this((mask & 1) != 0 ? null : iconsToHide);
    }

    /**
     * Mask 1 makes every field default, leaving iconsToHide null.
     */
    public StatusBarIconsArgs() {
        this(null, 1, null);
    }
}
