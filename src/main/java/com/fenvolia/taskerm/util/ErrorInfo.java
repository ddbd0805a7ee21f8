/*
 * Source of a user-facing error message, with a static helper that shows that message through
 * TextUtils2.showMessage.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;

public interface ErrorInfo {
    String getErrorMessage();


    /**
     * Keeps the shared display behaviour as a static method that takes the implementing instance
     * as self.
     */
    final class ErrorInfoDefaults {
        public static void showError(ErrorInfo self, Context context) {
            TextUtils2.showMessage(self.getErrorMessage(), context);
        }
    }
}
