/*
 * Declares an empty final class with no members or behaviour.
 */
package com.fenvolia.taskerm.helper;

public final class HelperStub {
}
