/*
 * Combines the tether contract with the fixed name "startTethering" and an enabled check that
 * always answers true. The helper only forwards to those two helpers.
 */
package com.fenvolia.taskerm.tether;

interface StartTetheringApi extends TetherApi, StartTetheringNameApi, AlwaysEnabledProvider {
    final class StartTetheringApiHelper {
        public static String getMethodName(StartTetheringApi stopTetheringApi) {
            return StartTetheringNameHelper.getMethodName(stopTetheringApi);
        }

        public static boolean isEnabled(StartTetheringApi stopTethering) {
            return AlwaysEnabledHelper.isEnabled(stopTethering);
        }
    }
}
