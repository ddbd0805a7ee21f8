/*
 * Marks mode 1; its default getMode returns 1 for any instance.
 */
package com.fenvolia.taskerm.tether;

interface TetherModeOne extends TetherMode {
    final class TetherModeOneDefaults {
        public static int getMode(TetherModeOne tetherModeOne) {
            return 1;
        }
    }
}
