/*
 * Unchecked SecureSettingException subtype that carries only a message and can be subclassed.
 */
package com.fenvolia.taskerm.securesettings;

public class SecureSettingMissingException extends SecureSettingException {
    public SecureSettingMissingException(String message) {
        super(message);
    }
}
