/*
 * Combines a list of do-not-disturb values into one bit mask by OR-ing their ids; an empty list
 * gives 0, and duplicates change nothing.
 */
package com.fenvolia.taskerm.function;

import java.util.List;

public final class SetNotificationPolicyKt {
    static final <T extends DoNotDisturbEnum> int getFlags(List<? extends T> values) {
        int result = 0;
        for (T value : values) {
            result |= value.getId();
        }
        return result;
    }
}
