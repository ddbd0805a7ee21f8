/*
 * Closes a dialog from any thread: a null dialog is ignored, otherwise a no-argument Kotlin
 * function that cancels and then dismisses it is handed to RxUtils.runOnUiThread.
 */
package com.fenvolia.taskerm.dialog;

import android.content.DialogInterface;

import com.fenvolia.taskerm.rx.RxUtils;

public final class DialogDismisser {
    public static final void dismissDialog(final DialogInterface dialogInterface) {
        if (dialogInterface == null) {
            return;
        }
        final class DismissTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
            public DismissTask() {
                super(0);

            }

            public final void dismiss() {
                try {
                    dialogInterface.cancel();

                    dialogInterface.dismiss();
                } catch (IllegalArgumentException ignored) {
                    // the dialog may no longer be attached to a window
                }
            }

            @Override
            public Object invoke() {
                dismiss();
                // Function0 must return a value, so Unit.INSTANCE stands in for no result.
                return kotlin.Unit.INSTANCE;
            }
        }
        RxUtils.runOnUiThread((kotlin.jvm.functions.Function0) new DismissTask());
    }
}
