/*
 * Gives the numeric mode a tether doer uses, which TetherModeZero or TetherModeOne fix.
 */
package com.fenvolia.taskerm.tether;

interface TetherMode {
    int getMode();
}
