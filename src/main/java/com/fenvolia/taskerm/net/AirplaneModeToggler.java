/*
 * Switches airplane mode on or off and reads its current state from the global settings table.
 * setState picks one path per call: with cached root access it writes the setting and then
 * broadcasts the mode change through shell commands; otherwise it runs the inherited
 * setAirplaneMode ADB command and blocks for its output. waitForState polls getState through the
 * Toggler defaults.
 */
package com.fenvolia.taskerm.net;

import android.content.Context;

import kotlin.Pair;

import com.fenvolia.taskerm.action.Toggler;
import com.fenvolia.taskerm.adb.AdbCommand;
import com.fenvolia.taskerm.securesettings.SecureSetting;
import com.fenvolia.taskerm.securesettings.SecureSettings;
import com.fenvolia.taskerm.securesettings.SettingsTable;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SuccessResult;
import com.fenvolia.taskerm.util.SystemUtilsKt;

import net.ixletro.android.taskerm.Logger;
import net.ixletro.android.taskerm.Shell;
import net.ixletro.android.taskerm.StartupInit;

public final class AirplaneModeToggler extends AirplaneModeCommand implements Toggler {
    @Override
    public io.reactivex.Completable waitForState(boolean state, long interval, long timeout, long delay) {
        return Toggler.TogglerDefaults.waitForState(this, state, interval, timeout, delay);
    }

    @Override
    public Result setState(boolean state) {
        // Only the chosen branch of the conditional runs. The pair only carries a label for the
        // log line below, so that line is written after the toggle has already finished.
        Pair pair = StartupInit.isRootedCached(this.getContext(), true) ? new Pair<>("root", toggleWithRoot(state)) : new Pair<>("ADB Wifi", toggleWithAdb(state));
        String method = (String)pair.component1();
        Result result = (Result)pair.component2();
        Logger.log(this.getLogTag(), "Toggling with " + method + " to " + state);
        return result;
    }

    private final Result toggleWithRoot(boolean state) {
        String command = "settings put global airplane_mode_on " + (state ? "1" : "0");
        // Each shell command runs as root with an 8000 ms timeout, and only exit code 0 counts as
        // success; the broadcast is sent only after the setting write succeeded.
        boolean changedConfigCorrect = Shell.runCommand(true, 8000L, command) == 0;
        if (!changedConfigCorrect) {
            return (Result)Results.errorMessage("Couldn't put setting");
        } else {
            SystemUtilsKt.sleep(200L);
            command = "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state " + (state ? "true" : "false");
            boolean statusChangeBroadcasted = Shell.runCommand(true, 8000L, command) == 0;
            if (!statusChangeBroadcasted) {
                Logger.logError(this.getLogTag(), "failed to broadcast status change");
                return  (Result)(Results.errorMessage("Couldn't toggle airplane mode with root: " + "failed to broadcast status change"));
            }
        }

        return (Result)(new SuccessResult());
    }

    private final Result toggleWithAdb(boolean state) {
        // blockingGet blocks the calling thread until the ADB command returns. Success means the
        // output is exactly "0"; any other text is put into the error message.
        String toggleOutput = (String)this.runCommand(new Object[]{state}).blockingGet();
        boolean wifiToggledCorrectly = kotlin.jvm.internal.Intrinsics.areEqual((Object)toggleOutput, (Object)"0");
        return wifiToggledCorrectly ? (Result)(new SuccessResult()) : (Result)(Results.errorMessage("Couldn't toggle airplane mode with ADB Wifi: " + toggleOutput));
    }

    @Override
    public boolean getState() {
        String setting = (String)SecureSettings.readSetting(this.getContext(), new SecureSetting(SettingsTable.Global, "airplane_mode_on", false, 0, 0, 28, null)).blockingGet();
        // A missing or non-numeric value counts as 0, so only the value 1 reports airplane mode as
        // on; for example "2" or "abc" reports off.
        Integer parsed = setting != null ? kotlin.text.StringsKt.toIntOrNull(setting) : null;
        int value = parsed != null ? parsed : 0;
        return value == 1;
    }


    private final String getLogTag() {
        return "AirplaneModeToggler";
    }


    public AirplaneModeToggler(Context context) {
        super(context, "setAirplaneMode");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)context, "context");
    }
}
