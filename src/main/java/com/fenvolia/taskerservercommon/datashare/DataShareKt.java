package com.fenvolia.taskerservercommon.datashare;

/**
 * The schemes that start an item exported as a data URI, one per shared item kind.
 */
public final class DataShareKt {
    public static final String getEXPORT_URL_SCHEMA_TASK() {
        return "taskertask://";
    }

    public static final String getEXPORT_URL_SCHEMA_PROFILE() {
        return "taskerprofile://";
    }

    public static final String getEXPORT_URL_SCHEMA_PROJECT() {
        return "taskerproject://";
    }
}
