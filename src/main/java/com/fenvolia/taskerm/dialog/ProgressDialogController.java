/*
 * Shows and dismisses an Android ProgressDialog described by an ExtendedDialogConfig. The
 * Companion factories build a controller and call show at once; show and dismissWith hand their
 * work to RxUtils.runOnMain, and the shown dialog is kept in the dialog field, which dismissWith
 * later reads. runWithProgress combines both, opening a wait dialog and wrapping a block so the
 * dialog is dismissed once the block returns or throws.
 */
package com.fenvolia.taskerm.dialog;

import io.reactivex.Single;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.TaskerExtensions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.Logger;
import net.ixletro.android.taskerm.R;

public final class ProgressDialogController {
    private final ExtendedDialogConfig args;
    /**
     * Null until the show task stores a dialog; left untouched when the Activity was already
     * destroyed, and set to null when showing throws.
     */
    private ProgressDialog dialog;
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Calls show before returning, so callers get a controller whose dialog has been
         * requested, not necessarily created yet.
         */
        public final ProgressDialogController create(ExtendedDialogConfig argsDialogProgress) {
            Intrinsics.checkParameterIsNotNull(argsDialogProgress, "argsDialogProgress");
            ProgressDialogController controller = new ProgressDialogController(argsDialogProgress, null);
            controller.show();
            return controller;
        }

        public static ProgressDialogController create$default(Companion companion, Context context, int i, boolean z, int i2, Object obj) {
            // Mask bit 4 forces cancelable to true, whatever was passed.
            if ((i2 & 4) != 0) {
                z = true;
            }
            return companion.create(context, i, z);
        }

        public final ProgressDialogController create(Context context, int messageId, boolean cancelable) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // The config is built from the fixed please-wait resource, the caller's message id,
            // true, and the cancelable flag.
            return create(new ExtendedDialogConfig(context, R.string.dc_please_wait, messageId, true, cancelable));
        }

        public final <T> Single<T> runWithProgress(Context context, int messageId, final Function0<? extends T> block) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(block, "block");
            // Passes false with mask 4, so the wait dialog ends up cancelable. The dialog is
            // requested here, at call time, not when the Single runs.
            final ProgressDialogController controller = create$default(this, context, messageId, false, 4, null);

            // Runs the block and always dismisses the progress dialog afterwards
            final class RunWithProgressTask extends Lambda<T> implements Function0<T> {
                @Override
                public T invoke() {
                    try {
                        return block.invoke();
                    } finally {
                        // The finally block dismisses whether the block returns or throws; a
                        // thrown exception still propagates afterwards.
                        dismissWith$default(controller, null, 1, null);
                    }
                }

                RunWithProgressTask() {
                    super(0);
                }
            }

            // When and on which thread the block runs is left to RxUtils.toSingle.
            return RxUtils.toSingle(new RunWithProgressTask());
        }
    }

    public final ExtendedDialogConfig getArgs() {
        return this.args;
    }

    public final ProgressDialog getDialog() {
        return this.dialog;
    }

    public final void setDialog(ProgressDialog progressDialog) {
        this.dialog = progressDialog;
    }

    private ProgressDialogController(ExtendedDialogConfig args2) {
        this.args = args2;
    }

    public ProgressDialogController(ExtendedDialogConfig args2, DefaultConstructorMarker marker) {
        this(args2);
    }

    public final void show() {
        final class ShowProgressTask extends Lambda<Unit> implements Function0<Unit> {
            @Override
            public Unit invoke() {
                showDialog();
                return Unit.INSTANCE;
            }

            public final void showDialog() {
                ProgressDialogController progressDialogController = ProgressDialogController.this;
                ProgressDialog progressDialog;
                try {
                    // Showing on a destroyed Activity is skipped; the dialog field then keeps its
                    // earlier value.
                    if (ProgressDialogController.this.getArgs().getContext() instanceof Activity && ((Activity) ProgressDialogController.this.getArgs().getContext()).isDestroyed()) {
                        return;
                    }
                    // ProgressDialog.show takes title, message, indeterminate and cancelable in
                    // that order, so resId supplies the title and extraInt the message, both
                    // formatted with no arguments.
                    progressDialog = ProgressDialog.show(ProgressDialogController.this.getArgs().getContext(), TaskerExtensions.getFormattedString(ProgressDialogController.this.getArgs().getResId(), ProgressDialogController.this.getArgs().getContext(), new Object[0]), TaskerExtensions.getFormattedString(ProgressDialogController.this.getArgs().getExtraInt(), ProgressDialogController.this.getArgs().getContext(), new Object[0]), ProgressDialogController.this.getArgs().isExtraFlag(), ProgressDialogController.this.getArgs().isCancelable());
                } catch (Exception e) {
                    // Failures are logged, not rethrown, and leave the field null so a later
                    // dismiss finds no dialog.
                    Logger.error(DialogFactory.getDialogMessageTag(), "Error showing progress dialog", (Throwable) e);
                    progressDialog = null;
                }
                progressDialogController.setDialog(progressDialog);
            }

            ShowProgressTask() {
                super(0);
            }
        }

        RxUtils.runOnMain(new ShowProgressTask());
    }

    public static void dismissWith$default(ProgressDialogController progressDialogController, Function0 function0, int i, Object obj) {
        // Mask bit 1 drops the callback.
        if ((i & 1) != 0) {
            function0 = null;
        }
        progressDialogController.dismissWith(function0);
    }

    public final void dismissWith(final Function0<Unit> function0) {
        final class DismissTask extends Lambda<Unit> implements Function0<Unit> {
            @Override
            public Unit invoke() {
                // The field is read when this task runs, not when dismissWith is called, so it
                // picks up a dialog that show stored in the meantime.
                DialogDismisser.dismissDialog((DialogInterface) ProgressDialogController.this.getDialog());
                Function0 callback = function0;
                if (callback != null) {
                    // The callback runs after the dismiss call, inside the same main-thread task.
                    callback.invoke();
                }
                return Unit.INSTANCE;
            }

            DismissTask() {
                super(0);
            }
        }

        RxUtils.runOnMain(new DismissTask());
    }

    public static final ProgressDialogController create(Context context, int messageId) {
        // Java entry without a cancelable argument; mask 4 makes the dialog cancelable.
        return Companion.create$default(Companion, context, messageId, false, 4, null);
    }

    public static final ProgressDialogController create(Context context, int messageId, boolean cancelable) {
        return Companion.create(context, messageId, cancelable);
    }

    public static final ProgressDialogController create(ExtendedDialogConfig argsDialogProgress) {
        return Companion.create(argsDialogProgress);
    }

    /**
     * Dismisses with no follow-up callback.
     */
    public final void dismiss() {
        dismissWith$default(this, null, 1, null);
    }
}
