/*
 * Combines the tether contract with the fixed name "stopTethering". Unlike the start side, its
 * enabled check returns whatever the tether availability check reports.
 */
package com.fenvolia.taskerm.tether;

interface StopTetheringApi extends TetherApi, StopTetheringNameApi, TetherAvailabilityCheck {
    final class StopTetheringApiHelper {
        public static String getMethodName(StopTetheringApi stopTetheringApi) {
            return StopTetheringNameHelper.getMethodName(stopTetheringApi);
        }

        public static boolean isEnabled(StopTetheringApi stopTethering) {
            return TetherAvailabilityCheckDefaults.isAvailable(stopTethering);
        }
    }
}
