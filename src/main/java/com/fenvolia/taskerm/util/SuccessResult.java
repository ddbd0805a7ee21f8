/*
 * Result with its success flag set to true and nothing else.
 */
package com.fenvolia.taskerm.util;

public class SuccessResult extends Result {
    public SuccessResult() {
        super(true, null);
    }
}
