/*
 * Drives dialogs for the Main activity: a background licence check that may close the activity, a
 * count prompt that turns input into a clamped position, and one-time tip dialogs. Each dialog is
 * an Rx Single from DialogFactory. askPositionCount maps its result through TipCountMapper.
 * showTipDialog subscribes through subscribeSingle and hands the answer to TipDialogConsumer,
 * which runs the yes action and may record the tip as shown. The licence check blocks, so it runs
 * through launchInBackground.
 */
package com.fenvolia.taskerm.helper;

import io.reactivex.Single;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.dialog.MessageDialog;
import com.fenvolia.taskerm.licence.LicenceCheck;
import com.fenvolia.taskerm.preference.PreferenceUtils;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.IntentBuilder;
import com.fenvolia.taskerm.util.ResourceText;
import com.fenvolia.taskerm.util.TaskerCommandInfoImpl;
import com.fenvolia.taskerm.util.TaskerPrefsKt;
import com.fenvolia.taskerm.util.Text;
import com.fenvolia.taskerm.util.ThrowableUtils;

import java.util.concurrent.TimeUnit;

import net.ixletro.android.taskerm.Logger;
import net.ixletro.android.taskerm.Main;
import net.ixletro.android.taskerm.R;

public final class MainDialogHelper extends PermissionActivityHelper<Main> {
    public final void checkLicence() {
        // Wrapped as a Kotlin Function0 so that launchInBackground can run it off the caller's
        // thread.
        final class LicenceCheckTask extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
            LicenceCheckTask() {
                super(0);
            }

            public final void runLicenceCheck() {
                try {
                    // blockingGet waits up to 20 seconds. A timeout or any other failure reaches
                    // the outer catch, which only logs, so the activity stays open when the check
                    // cannot complete.
                    LicenceCheck.LicenceCheckResult response = (LicenceCheck.LicenceCheckResult) LicenceCheck.Login.createRequest(MainDialogHelper.this.getActivity(), false).timeout(20, TimeUnit.SECONDS).blockingGet();
                    if (!response.isLicensed()) {
                        if (!ContextUtils.isLicensedApp(MainDialogHelper.this.getActivity())) {
                            // blockingGet holds the flow until the dialog is dismissed, so the
                            // install intent starts only afterwards.
                            DialogFactory.showOkResDialog(MainDialogHelper.this.getActivity(), R.string.licence_status_not_licensed, R.string.licence_feature_not_licensed_app).blockingGet();
                        }
                        try {
                            Intent intentInstall = response.getIntent();
                            if (intentInstall != null) {
                                ContextUtils.startActivity((Context) MainDialogHelper.this.getActivity(), new IntentBuilder(intentInstall, false, 0, null, 14, null));
                            }
                        } catch (Exception e) {
                            // A failure to start the install intent is only logged and does not
                            // prevent finish below.
                            ThrowableUtils.logError(e, MainDialogHelper.this.getActivity());
                        }
                        // Any unlicensed result ends the activity, whether or not an install
                        // intent was present.
                        MainDialogHelper.this.getActivity().finish();
                    }
                } catch (Exception e2) {
                    Logger.e("T", "Can't check license", e2);
                }
            }

            @Override
            public kotlin.Unit invoke() {
                runLicenceCheck();
                return kotlin.Unit.INSTANCE;
            }
        }

        launchInBackground(new LicenceCheckTask());
    }

    public final Single<Integer> askPositionCount(final int maxCount, boolean remove, int maxAllowed) {
        // The dialog is prefilled with "1". The remove flag decides whether TipCountMapper
        // subtracts the entered count from maxCount or adds it.
        return DialogFactory.showArgsDialog(new MessageDialog(getActivity(), R.string.how_many_positions, "1", 0, 0, 0, true, 16385, null, 0, null, 1848, null)).map((io.reactivex.functions.Function) new TipCountMapper(remove, maxCount, maxAllowed));
    }

    static final class TipCountMapper<T, R> implements io.reactivex.functions.Function<T, R> {
        final int maxAllowed;
        final int maxCount;
        final boolean remove;

        TipCountMapper(boolean remove, int maxCount, int maxAllowed) {
            this.remove = remove;
            this.maxCount = maxCount;
            this.maxAllowed = maxAllowed;
        }

        // Moves the position by the entered count (1 if not a number), kept between 1 and maxAllowed - 1
        public final int parseCountInput(DialogMessage it) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
            String text = it.getText();
            // Null text or non-numeric input such as "abc" counts as 1.
            Integer parsed = text != null ? kotlin.text.StringsKt.toIntOrNull(text) : null;
            int count = parsed != null ? parsed.intValue() : 1;
            // Example: maxCount 5, input 3, adding gives 8, and with maxAllowed 7 this becomes
            // min(8, 6) = 6. Removing 10 gives -5, which is raised to 1. Because min is applied
            // last, a maxAllowed of 1 yields 0.
            return Math.min(Math.max(1, this.remove ? this.maxCount - count : this.maxCount + count), this.maxAllowed - 1);
        }

        @Override
        public Object apply(Object obj) {
            return Integer.valueOf(parseCountInput((DialogMessage) obj));
        }
    }

    public static boolean showTipDialog$default(MainDialogHelper mainDialogHelper, int i, kotlin.jvm.functions.Function0 aVar, Runnable runnable, String str, Boolean bool, int i2, Object obj) {
        // Bits 8 and 16 mark relevantTaskerCommandJson and dontAskAgain as omitted, defaulting
        // them to null and false.
        return mainDialogHelper.showTipDialog(i, aVar, runnable, (i2 & 8) != 0 ? (String) null : str, (i2 & 16) != 0 ? Boolean.valueOf(false) : bool);
    }

    static final class TipDialogConsumer<T> implements io.reactivex.functions.Consumer<DialogMessage> {
        final Boolean dontAskAgain;
        final Runnable onYes;
        final Text tip;
        final MainDialogHelper helper;

        TipDialogConsumer(MainDialogHelper mainDialogHelper, Text text, Runnable runnable, Boolean bool) {
            this.helper = mainDialogHelper;
            this.tip = text;
            this.onYes = runnable;
            this.dontAskAgain = bool;
        }

        /**
         * Only an OK answer runs onYes, and the tip is recorded as shown afterwards. Recording
         * happens only when dontAskAgain is exactly true, so null or false let the tip appear
         * again.
         */
        public final void onDialogResult(DialogMessage message) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
            if (message.isOk()) {
                this.onYes.run();
                if (kotlin.jvm.internal.Intrinsics.areEqual((Object) this.dontAskAgain, (Object) true)) {
                    PreferenceUtils.setTipShown(this.helper.getActivity(), this.tip);
                }
            }
        }

        @Override
        public final void accept(DialogMessage it) {
            onDialogResult(it);
        }
    }

    /**
     * Returns whether a dialog was scheduled. It returns false when tips are disabled, when the
     * condition is false, or when the tip is already recorded. The preference is checked first, so
     * the condition is not invoked while tips are disabled.
     */
    public final boolean showTipDialog(int title, kotlin.jvm.functions.Function0<Boolean> condition, Runnable onYes, String relevantTaskerCommandJson, Boolean dontAskAgain) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(condition, "condition");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onYes, "actionOnYes");
        if (!TaskerPrefsKt.isTpEnabled(getContext())) {
            return false;
        }
        if (!condition.invoke().booleanValue()) {
            return false;
        }
        // The same Text serves as the key for isTipShown and, later, setTipShown. That Text is the
        // Tasker command info when JSON is given, otherwise the resource text for title.
        Text tip = relevantTaskerCommandJson != null ? new TaskerCommandInfoImpl(relevantTaskerCommandJson) : new ResourceText(getActivity(), title);
        if (PreferenceUtils.isTipShown(getActivity(), tip)) {
            return false;
        }
        subscribeSingle(DialogFactory.showYesNoDialogWithStopReminding(getActivity(), R.string.tip_dialog_title, title, tip), (io.reactivex.functions.Consumer) new TipDialogConsumer<>(this, tip, onYes, dontAskAgain));
        // True means only that the dialog was scheduled; the user has not answered yet.
        return true;
    }

    public final boolean showTipDialog(int title, kotlin.jvm.functions.Function0<Boolean> condition, Runnable onYes) {
        return showTipDialog$default(this, title, condition, onYes, null, null, 24, null);
    }

    public MainDialogHelper(Main activity) {
        super(activity);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
    }
}
