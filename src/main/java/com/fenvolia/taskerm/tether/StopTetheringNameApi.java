/*
 * Fixes the reflected method name to "stopTethering", ignoring the instance passed in.
 */
package com.fenvolia.taskerm.tether;

interface StopTetheringNameApi extends NamedMethodApi {
    final class StopTetheringNameHelper {
        public static String getMethodName(StopTetheringNameApi stopTetheringApi) {
            return "stopTethering";
        }
    }
}
