/*
 * Declares six do-not-disturb modes, among them Custom and Query.
 */
package com.fenvolia.taskerm.action.audio;

public enum DoNotDisturbMode {
        None,
        Priority,
        All,
        Alarms,
        Custom,
        Query
    }
