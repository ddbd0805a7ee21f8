/*
 * Exposes the fixed tag string "HES" through getTag.
 */
package com.fenvolia.taskerm.helper;

public final class Tags {
    public static final String getTag() {
        return getDefaultTag();
    }

    private static final String getDefaultTag() {
        return "HES";
    }
}
