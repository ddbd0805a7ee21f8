package com.fenvolia.taskerservercommon.datashare;

/**
 * Kind of exported item; the constant names are also the values that get serialized, so renaming
 * them changes the data format.
 */
public enum DataShareType {
    Task,
    Profile,
    Project
}
