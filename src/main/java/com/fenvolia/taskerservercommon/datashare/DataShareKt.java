package com.fenvolia.taskerservercommon.datashare;

/**
 * Prefixes that mark exported data; DataShareData.getExtension matches against them.
 */
public final class DataShareKt {
    /**
     * Note that "taskerprofile" and "taskerproject" do not share a longer common prefix with
     * "taskertask", so the order of checks does not cause false matches.
     */
    private static final String EXPORT_URL_SCHEMA_PROFILE = "taskerprofile";
    private static final String EXPORT_URL_SCHEMA_PROJECT = "taskerproject";
    private static final String EXPORT_URL_SCHEMA_TASK = "taskertask";

    public static final String getEXPORT_URL_SCHEMA_TASK() {
        return EXPORT_URL_SCHEMA_TASK;
    }

    public static final String getEXPORT_URL_SCHEMA_PROFILE() {
        return EXPORT_URL_SCHEMA_PROFILE;
    }

    public static final String getEXPORT_URL_SCHEMA_PROJECT() {
        return EXPORT_URL_SCHEMA_PROJECT;
    }
}
