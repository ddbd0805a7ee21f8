/*
 * Fixes the reflected method name to "startTethering", ignoring the instance passed in.
 */
package com.fenvolia.taskerm.tether;

interface StartTetheringNameApi extends NamedMethodApi {
    final class StartTetheringNameHelper {
        public static String getMethodName(StartTetheringNameApi startTetheringApi) {
            return "startTethering";
        }
    }
}
