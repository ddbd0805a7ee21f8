/*
 * Answers two questions about an action code. The codes array is built from the resource ids of
 * AccessibilityActions.specs and tells whether the accessibility service runs the action. The
 * globalActions map tells whether the action is a global action, and which one.
 * isAccessibilityCode scans the array one element at a time, while isGlobalAction and
 * getAccessibilityValue look the code up in the map.
 */
package com.fenvolia.taskerm.accessibility;

import android.accessibilityservice.AccessibilityService;

import net.ixletro.android.taskerm.FlaggedMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Codes of the actions that the accessibility service carries out (those of AccessibilityActions),
 * and the global action that each one performs.
 */
public class AccessibilityCodes {
    // action code -> AccessibilityService global action
    private static final Map<Integer, Integer> globalActions = new HashMap<>();

    static {
        globalActions.put(248, AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
    }

    /**
     * Static fields initialize in textual order, so the map is already filled here; reading specs
     * loads AccessibilityActions, which builds its spec object.
     */
    public static final int[] codes = codesOf(AccessibilityActions.specs);

    private static int[] codesOf(List<FlaggedMessage> specs) {
        int[] result = new int[specs.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = specs.get(i).getResId();
        return result;
    }

    public static boolean isAccessibilityCode(int code) {
        for (int c : codes) {
            if (c == code)
                return true;
        }
        return false;
    }

    public static boolean isGlobalAction(int code) {
        // A code can be in the map without being in codes; ActionInfoFinder accepts either.
        return globalActions.containsKey(code);
    }

    // null when the action performs no global action
    public static Integer getAccessibilityValue(int code) {
        return globalActions.get(code);
    }
}
