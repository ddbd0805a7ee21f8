package com.fenvolia.taskerm.function;

/**
 * Shared shape of the Do Not Disturb enums: platform value, label resource, minimum API.
 */
public interface DoNotDisturbEnum {
    int getDescription();

    int getId();

    int getMinApi();
}
