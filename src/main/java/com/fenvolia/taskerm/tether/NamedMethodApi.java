/*
 * Exposes the method name that the helpers pass to getDeclaredMethod.
 */
package com.fenvolia.taskerm.tether;

interface NamedMethodApi {
    String getMethodName();
}
