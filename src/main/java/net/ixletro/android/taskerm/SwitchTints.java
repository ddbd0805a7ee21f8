/*
 * Applies one color state list to both a switch's thumb and its track, so the two always change
 * color together.
 */
package net.ixletro.android.taskerm;

import android.content.res.ColorStateList;
import android.widget.Switch;

/**
 * Tints a switch's thumb and track (API 23 and later, see Util.canTintSwitch).
 */
public class SwitchTints {

    public static void setTint(Switch switchView, ColorStateList colorStateList) {
        switchView.setThumbTintList(colorStateList);
        switchView.setTrackTintList(colorStateList);
    }
}
