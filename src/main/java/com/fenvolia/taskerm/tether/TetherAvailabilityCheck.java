/*
 * Availability check whose default returns false for every instance.
 */
package com.fenvolia.taskerm.tether;

interface TetherAvailabilityCheck extends ResultReceiverProvider {
    final class TetherAvailabilityCheckDefaults {
        public static boolean isAvailable(TetherAvailabilityCheck check) {
            return false;
        }
    }
}
