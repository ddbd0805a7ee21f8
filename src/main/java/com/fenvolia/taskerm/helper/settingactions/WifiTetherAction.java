/*
 * Turns the Wi-Fi hotspot on or off. It tries the WifiAp API first when the SDK level allows it.
 * If that path is unavailable or returns false, TetherHelper does the work under the action's
 * name. Exceptions become MessageErrors, and a security exception mentioning TETHER_PRIVILEGED
 * gets a dedicated explanation.
 */
package com.fenvolia.taskerm.helper.settingactions;

import com.fenvolia.taskerm.util.SdkLevel;
import android.annotation.SuppressLint;
import android.net.wifi.WifiManager;

import com.fenvolia.taskerm.tether.TetherHelper;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.ThrowableUtils;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.Mirror;
import net.ixletro.android.taskerm.R;

@SuppressLint("PrivateApi")
public final class WifiTetherAction {
    private final ExecuteService service;
    private final Action action;
    /**
     * Receives progress messages from TetherHelper's start and stop calls.
     */
    private final Function1<String, Unit> debugger;

    public WifiTetherAction(ExecuteService service, Action action, Function1<? super String, Unit> debugger) {
        this.service = service;
        this.action = action;
        // The cast narrows the wildcard parameter so the function can be stored and passed on as
        // Function1<String, Unit>.
        this.debugger = (Function1<String, Unit>) debugger;
    }

    public Result setWifiTether(WifiManager wm, boolean enable) {
        // A false return from the WifiAp call falls through to TetherHelper rather than failing.
        if (SdkLevel.canUseWifiApApi() && Mirror.WifiApApi.setWifiApEnabled(wm, enable)) return new SuccessResult();
        String actionName = action.getName();
        try {
            if (enable) {
                return TetherHelper.startTether(service, actionName, debugger);
            } else {
                return TetherHelper.stopTether(service, actionName, debugger);
            }
        } catch (Throwable e) {
            // Searches the whole cause chain and keeps the first SecurityException, so a wrapped
            // permission error is still found.
            Throwable securityException = ThrowableUtils.getCauseChain(e).stream().filter(throwable -> throwable instanceof SecurityException).findFirst().orElse(null);
            // The match is case-sensitive because ignoreCase is false.
            boolean isTetherPrivilegedError = securityException != null && StringsKt.contains((CharSequence) securityException.toString(), (CharSequence) "TETHER_PRIVILEGED", false);
            if (isTetherPrivilegedError) return new MessageError("Unfortunately your device is blocking you from using this function.\n\nThe only way to use it is if you have a rooted device and by making Tasker a system app: " + "\n\n" + TaskerExtensions.getFormattedString(R.string.hint_make_tasker_system_app, service, new Object[0]));
            else return new MessageError(actionName + ": " + ThrowableUtils.getStackTraceString(e));
        }
    }
}
