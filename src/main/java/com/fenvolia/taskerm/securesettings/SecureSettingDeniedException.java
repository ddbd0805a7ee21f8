/*
 * Setting failure for a refused write; SystemSettingsDirect throws it when the value read back
 * differs.
 */
package com.fenvolia.taskerm.securesettings;

public class SecureSettingDeniedException extends SecureSettingException {
    public SecureSettingDeniedException(String message) {
        super(message);
    }
}
