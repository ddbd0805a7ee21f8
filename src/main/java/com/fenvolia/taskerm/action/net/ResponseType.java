/*
 * Kinds of HTTP response handling: text, file or redirect.
 */
package com.fenvolia.taskerm.action.net;

public enum ResponseType {
    Text,
    File,
    Redirect
}
