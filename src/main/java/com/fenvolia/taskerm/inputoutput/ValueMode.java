/*
 * Single-value enum supplying the default for OutputFlags.mode.
 */
package com.fenvolia.taskerm.inputoutput;

import com.fenvolia.taskerm.annotations.ApiClient;

@ApiClient
public enum ValueMode {
    Default;

    private ValueMode() {
    }
}
