/*
 * Filters action codes against AccessibilityCodes and turns each match into an ActionInfo carrying
 * its name.
 */
package com.fenvolia.taskerm.globalaction;

import com.fenvolia.taskerm.accessibility.AccessibilityCodes;

import net.ixletro.android.taskerm.ActionInfoUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Picks, from a set of action codes, the actions that the accessibility service carries out.
 */
public class ActionInfoFinder {
    public static List<ActionInfo> find(Collection<Integer> actionCodes) {
        List<ActionInfo> found = new ArrayList<>();
        // Unboxing a null element throws NullPointerException. Duplicate codes give duplicate
        // entries, in input order, and an empty collection gives an empty list.
        for (int code : actionCodes) {
            if (AccessibilityCodes.isAccessibilityCode(code) || AccessibilityCodes.isGlobalAction(code))
                found.add(new ActionInfo(ActionInfoUtil.getName(code)));
        }
        return found;
    }
}
