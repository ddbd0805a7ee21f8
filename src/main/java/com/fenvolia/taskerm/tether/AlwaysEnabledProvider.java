/*
 * Answers the enabled check with true every time, whatever provider is passed in.
 */
package com.fenvolia.taskerm.tether;

interface AlwaysEnabledProvider extends ResultReceiverProvider {
    final class AlwaysEnabledHelper {
        public static boolean isEnabled(AlwaysEnabledProvider alwaysEnabledProvider) {
            return true;
        }
    }
}
