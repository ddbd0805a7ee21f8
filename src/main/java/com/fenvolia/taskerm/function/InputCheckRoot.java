/*
 * Input for the root check; having no fields, the call takes no parameters.
 */
package com.fenvolia.taskerm.function;

public final class InputCheckRoot {
}
