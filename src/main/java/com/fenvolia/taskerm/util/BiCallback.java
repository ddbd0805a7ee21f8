/*
 * Callback that takes two values of independent types and returns nothing.
 */
package com.fenvolia.taskerm.util;

public interface BiCallback<T, T1> {
    void call(T object, T1 object2);
}
