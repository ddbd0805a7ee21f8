/*
 * Marks mode 0; its default getMode returns 0 for any instance.
 */
package com.fenvolia.taskerm.tether;

interface TetherModeZero extends TetherMode {
    final class TetherModeZeroDefaults {
        public static int getMode(TetherModeZero tetherModeZero) {
            return 0;
        }
    }
}
