/*
 * Unchecked base for setting failures, carrying only a message.
 */
package com.fenvolia.taskerm.securesettings;

public class SecureSettingException extends RuntimeException {
    public SecureSettingException(String message) {
        super(message);
    }
}
