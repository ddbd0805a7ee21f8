package com.fenvolia.taskerservercommon.datashare;

/**
 * The kind of item a data share holds.
 */
public enum DataShareType {
    Task,
    Profile,
    Project
}
