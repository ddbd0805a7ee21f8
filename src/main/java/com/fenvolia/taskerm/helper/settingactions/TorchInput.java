package com.fenvolia.taskerm.helper.settingactions;

/**
 * Torch actions take no input values.
 */
public final class TorchInput {
}
