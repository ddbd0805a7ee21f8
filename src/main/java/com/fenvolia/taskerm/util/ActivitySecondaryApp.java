/*
 * Shows an activity that either fires a secondary-app-opened event and closes, or runs a blocking
 * prompt on a background thread. onCreate first adds window flags so the activity can appear over
 * the lock screen. It then picks a path from FeatureFlags.hasEventId. The event path turns each
 * query parameter of the launching Intent's data URI into a VariableOutput and passes them on as
 * an ActionInput. The prompt path waits on a message dialog, acts on the chosen button, and then
 * finishes.
 */
package com.fenvolia.taskerm.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.dialog.MessageDialog;
import com.fenvolia.taskerm.event.app.SecondaryAppEventsKt;
import com.fenvolia.taskerm.helper.FeatureFlags;
import com.fenvolia.taskerm.inputoutput.value.ActionInput;
import com.fenvolia.taskerm.inputoutput.value.VariableOutput;
import com.fenvolia.taskerm.rx.RxUtils;

import net.ixletro.android.taskerm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@SuppressLint("CheckResult")
final public class ActivitySecondaryApp extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The flags are added before the branch, so both paths can show and wake the screen while
        // the device is locked.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        // When the check passes, the activity never shows its own dialog, and the return skips the
        // background prompt.
        if (FeatureFlags.Companion.hasEventId(2077)) {
            launchTaskerWithUriIfProvidedAndClose();
            return;
        }
        // showPrompt calls blockingGet on dialog results, so it is handed to
        // RxUtils.runInBackground instead of running inline in onCreate.
        RxUtils.runInBackground(new SecondaryAppDialogAction());

    }

    private void launchTaskerWithUriIfProvidedAndClose() {
        final Intent intent = getIntent();
        final Uri intentData = intent != null ? intent.getData() : null;
        // A missing intent or missing data gives an empty list. dataToActionInput can still return
        // null, in which case actionInput below stays null and null is passed to the event.
        final List<VariableOutput> listActionInput = intentData != null ? dataToActionInput(intentData) : Collections.<VariableOutput>emptyList();
        final ActionInput actionInput = listActionInput != null ? new ActionInput() : null;
        if (actionInput != null) {
            actionInput.addAll(listActionInput);
        }

        // Finishing right after firing means this path never leaves the activity on screen.
        SecondaryAppEventsKt.fireSecondaryAppOpened(this, actionInput);
        finish();
    }

    /**
     * Builds one VariableOutput per distinct query parameter name and pairs the name with
     * getQueryParameter, which gives the first value when a name repeats. For example, ?a=1&b=2
     * gives two outputs, a=1 and b=2. Returns null only if getQueryParameterNames does.
     */
    private static List<VariableOutput> dataToActionInput(Uri intentData) {
        final Set<String> queryParameterNames = intentData.getQueryParameterNames();
        if (queryParameterNames == null) return null;
        final List<VariableOutput> list = new ArrayList<>(queryParameterNames.size());
        for (String key : queryParameterNames) {
            list.add(new VariableOutput(null, key, intentData.getQueryParameter(key)));
        }
        return list;
    }

    /**
     * Function0 handed to RxUtils.runInBackground. invoke shows the prompt and returns Unit.
     */
    final class SecondaryAppDialogAction extends Lambda<Unit> implements Function0<Unit> {
        SecondaryAppDialogAction() {
            super(0);
        }

        private void showPrompt() {
            // Blocks until the user answers, and the result's cancel, neutral and ok flags decide
            // the branch below.
            final DialogMessage result = (DialogMessage) DialogFactory.showArgsDialog(new MessageDialog(
                    (Activity) ActivitySecondaryApp.this,
                    R.string.en_secondary_app_opened,
                    R.string.dc_secondary_app_explained,
                    R.string.button_label_yes,
                    R.string.button_label_no,
                    R.string.ml_disable,
                    false, 0, null, 0, null, 1984, null
            )).blockingGet();

            // Cancel changes nothing. Neutral first shows a settings note and then blocks until
            // enableSecondaryApp with false completes. OK opens a fixed web page.
            if (!result.isCancel()) {
                if (result.isNeutral()) {
                    DialogFactory.showOkResDialog(
                            ActivitySecondaryApp.this,
                            R.string.en_secondary_app_opened,
                            R.string.dc_secondary_app_can_be_enabled_in_settings
                    ).blockingGet();

                    SecondaryAppSetupKt.enableSecondaryApp(ActivitySecondaryApp.this, false).blockingAwait();
                } else if (result.isOk()) {
                    ContextUtils.openUrl(ActivitySecondaryApp.this, "https://www.youtube.com/watch?v=WLsw2D2NJVU");
                }
            }
            // Reached on every outcome, including cancel, so the activity always closes after the
            // prompt.
            finish();
        }

        @Override
        public Unit invoke() {
            showPrompt();
            return Unit.INSTANCE;
        }
    }
}
