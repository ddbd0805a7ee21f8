/*
 * Builds, once at class load, the fixed list of action specs that AccessibilityCodes turns into
 * its array of codes; the list holds exactly one spec and cannot be changed.
 */
package com.fenvolia.taskerm.accessibility;

import com.fenvolia.taskerm.action.display.TurnOffDisplayAction;

import net.ixletro.android.taskerm.FlaggedMessage;

import java.util.Collections;
import java.util.List;

/**
 * The specs of the actions that the app's accessibility service carries out: turning the display
 * off or locking it (code 248, the lock screen global action).
 */
public final class AccessibilityActions {
    public static final List<FlaggedMessage> specs = Collections.singletonList((FlaggedMessage) new TurnOffDisplayAction().getSpec());

    private AccessibilityActions() {
    }
}
