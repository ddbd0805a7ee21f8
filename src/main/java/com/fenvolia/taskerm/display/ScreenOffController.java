/*
 * Turns the screen off by overriding settings for a while. keepScreenOn returns a Completable that
 * acts only when the screen is on and system settings are writable. It launches
 * ActivityTurnScreenOff and applies SettingRestorer overrides: brightness 0 when keepOn is set, a
 * 1000 ms timeout and stay_on_while_plugged_in 0. It then blocks until ScreenState reports the
 * screen off and restores every saved value. SettingRestorer reads a setting's current value when
 * it is constructed and writes that value back on restore.
 */
package com.fenvolia.taskerm.display;

import android.annotation.TargetApi;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.securesettings.SecureSetting;
import com.fenvolia.taskerm.securesettings.SecureSettings;
import com.fenvolia.taskerm.securesettings.SettingValue;
import com.fenvolia.taskerm.securesettings.SettingsTable;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.IntentBuilder;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.ScreenState;
import com.fenvolia.taskerm.util.SuccessResult;

import java.util.ArrayList;

public final class ScreenOffController {
    private final Context context;

    public final Context getContext() {
        return this.context;
    }

    // writes the current timeout back to check that system settings may be modified
    @TargetApi(23)
    public final Result setScreenTimeoutForever() {
        try {
            String str = "screen_off_timeout";
            // getSystemInt throws when the key is missing and putInt throws without write
            // permission; both land in the catch and give the same error.
            SystemSettingsKt.putSystemInt(this.context, str, SystemSettingsKt.getSystemInt(this.context, str));
            return new SuccessResult();
        } catch (Throwable e) {
            return Results.errorMessage("No permission to modify system settings");
        }
    }

    public final io.reactivex.Completable keepScreenOn(final boolean keepOn) {

        final class KeepScreenOnTask extends Lambda implements kotlin.jvm.functions.Function0 {


            public KeepScreenOnTask() {
                super(0);
            }

            public final void run() {
                // Returns early, changing nothing, when the screen is already off or settings
                // cannot be written.
                if (!new ScreenState(ScreenOffController.this.getContext()).isScreenOn()) {
                    return;
                }
                if (!ScreenOffController.this.setScreenTimeoutForever().isSuccess()) {
                    return;
                }
                SecureSetting secureSetting = new SecureSetting(SettingsTable.Global, "stay_on_while_plugged_in", false, 0, 0, 28, null);
                String currentValue = (String) SecureSettings.readSetting(ScreenOffController.this.getContext(), secureSetting).blockingGet();
                // no history, excluded from recents, no animation
                IntentBuilder intentBuilder = new IntentBuilder(ScreenOffController.this.getContext(), ActivityTurnScreenOff.class, null, 4, null).addFlags(1082195968);
                ContextUtils.startActivity(ScreenOffController.this.getContext(), intentBuilder);
                // Each SettingRestorer snapshots its setting in its constructor, so all are built
                // here before the loop below applies any override.
                ArrayList<SettingRestorer> arrayList = new ArrayList<>();
                if (keepOn) {
                    arrayList.add(new SettingRestorer(ScreenOffController.this.getContext(), new SettingValue(SettingsTable.System, "screen_brightness", "0", false, 0, 0, 48, null)));
                }
                arrayList.add(new SettingRestorer(ScreenOffController.this.getContext(), new SettingValue(SettingsTable.System, "screen_off_timeout", "1000", false, 0, 0, 48, null)));
                // Reuses the Global setting read above and overrides it to 0.
                arrayList.add(new SettingRestorer(ScreenOffController.this.getContext(), new SettingValue(secureSetting, "0")));
                Iterable<SettingRestorer> iterable = arrayList;
                for (SettingRestorer applySetting : iterable) {
                    applySetting.applySetting();
                }
                // The finally block restores every snapshot even if the wait throws, so
                // brightness, timeout and the plugged-in setting go back to their earlier values.
                try {
                    ScreenState.Companion.waitForScreenOff(ScreenOffController.this.getContext()).blockingAwait();
                } finally {
                    for (SettingRestorer restoreSetting : iterable) {
                        restoreSetting.restoreSetting();
                    }
                }
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        return RxUtils.toCompletable((kotlin.jvm.functions.Function0) new KeepScreenOnTask());
    }

    public static final class SettingRestorer {
        private final Context context;
        private final String initialValue;
        private final SettingValue setting;

        public SettingRestorer(Context context, SettingValue setting) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(setting, "setting");
            this.context = context;
            this.setting = setting;
            // Snapshot taken at construction; blockingGet blocks the calling thread until the read
            // finishes.
            this.initialValue = (String) SecureSettings.readSetting(this.context, this.setting).blockingGet();
        }

        public final Boolean applySetting() {
            return (Boolean) SecureSettings.writeSetting(this.context, this.setting).blockingGet();
        }

        /**
         * Writes the snapshot back into the same SettingValue object, so after a restore, a later
         * applySetting would write the old value rather than the override.
         */
        public final Boolean restoreSetting() {
            Context context = this.context;
            SettingValue setting = this.setting;
            String value = this.initialValue;
            // Throws NullPointerException when the snapshot was read as null.
            Intrinsics.checkNotNullExpressionValue(value, "initialValue");
            setting.setValue(value);
            return (Boolean) SecureSettings.writeSetting(context, setting).blockingGet();
        }
    }


    public ScreenOffController(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }
}
