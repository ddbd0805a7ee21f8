/*
 * Fixed data for intent categories: a map from six launcher category names to integer codes, the
 * same codes as a sorted array, and a regex for task(...) references. Every getter builds a new
 * object on each call, so a caller can change the returned map or array without affecting other
 * callers.
 */
package com.fenvolia.taskerm.navigationbar;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.Regex;

public final class IntentCategories {

    public static final Regex getTaskPattern() {
        return taskPattern();
    }

    public static final HashMap<String, Integer> getCategoryMap() {
        return categoryMap();
    }

    public static final Integer[] getCodes() {
        return codes();
    }

    private static final Regex taskPattern() {
        // Non-greedily captures the text between task( and the first following closing
        // parenthesis, so task(Foo) yields Foo. At least one character is required.
        return new Regex("task\\((.+?)\\)");
    }

    private static final HashMap<String, Integer> categoryMap() {
        return MapsKt.hashMapOf(new Pair<String, Integer>("android.intent.category.APP_BROWSER", 64), new Pair<String, Integer>("android.intent.category.APP_CONTACTS", 207), new Pair<String, Integer>("android.intent.category.APP_EMAIL", 65), new Pair<String, Integer>("android.intent.category.APP_MUSIC", 209), new Pair<String, Integer>("android.intent.category.APP_CALCULATOR", 210), new Pair<String, Integer>("android.intent.category.APP_CALENDAR", 208));
    }

    private static final Integer[] codes() {
        // The same six values as the map's values, in ascending order.
        return new Integer[]{64, 65, 207, 208, 209, 210};
    }
}
