/*
 * Declares an empty final class with no fields or methods.
 */
package com.fenvolia.taskerm.notification;

public final class NotificationStub {
}
