/*
 * Final unchecked SecureSettingException subtype that carries only a message.
 */
package com.fenvolia.taskerm.securesettings;

public final class SecureSettingInvalidException extends SecureSettingException {
    public SecureSettingInvalidException(String message) {
        super(message);
    }
}
