/*
 * Chooses credential or biometric checking; BiometricArgsHelper reads it to decide whether args 8
 * and 9 are shown.
 */
package com.fenvolia.taskerm.action.input;

public enum AuthType {
    Credentials,
    Biometric
}
