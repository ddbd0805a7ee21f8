/*
 * Empty input type, since loading the last app takes no arguments.
 */
package com.fenvolia.taskerm.action.appcontrol;

public final class LoadLastAppInput {

    public LoadLastAppInput() {
    }
}
