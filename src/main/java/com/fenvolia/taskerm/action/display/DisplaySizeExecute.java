/*
 * Applies a display density that is either a preset scale or a manual number. execute turns
 * argument 0 into a FontScale, reads the density reported by the window manager wrapper, and
 * either scales it or takes the manual value from DisplayOptions. The wrapper writes the density
 * directly when the SDK level is legacy or the service can write secure settings, and any failure
 * there falls back to TaskerBackCompat.displayDensity. When neither condition holds, the
 * back-compat route is the only one tried.
 */
package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.util.SdkLevel;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.ContextPermissions;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.windowmanager.WindowManagerServiceWrapper;
import com.fenvolia.taskerm.windowmanager.WindowManagers;

import kotlin.math.MathKt;
import kotlin.text.StringsKt;

import net.ixletro.android.tasker.InputDisplayDensity;
import net.ixletro.android.tasker.TaskerBackCompat;
import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class DisplaySizeExecute extends ActionRunner<DisplayOptions> {
    public DisplaySizeExecute(ExecuteService executeService, Action action, Bundle bundle, ActionBase<DisplayOptions, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }

    @Override
    public Result execute(DisplayOptions displayOptions) {
        Result result;
        // Without an index there is no preset to scale by, so execution stops with an error before
        // any density is read.
        Integer sizeIndex = (Integer) getVar(0, Integer.class);
        if (sizeIndex == null) {
            return (Result) new MessageError("No display size value to set");
        }
        // The index selects a FontScale constant by position, so reordering that enum changes what
        // each saved index means.
        FontScale fontScale = (FontScale) TaskerExtensions.enumFromIndex(sizeIndex.intValue(), FontScale.class);
        final WindowManagerServiceWrapper windowManagerGlobalClassLazy = WindowManagers.Companion.getWindowManagerService();
        String manual = displayOptions.getManual();
        // Manual text that is not a whole number, such as "40a", gives null here and the preset
        // scale is used. A valid number replaces the preset entirely.
        Integer manualDensity = manual != null ? StringsKt.toIntOrNull(manual) : null;
        int density;
        if (manualDensity == null) {
            // Example: a reported density of 420 with Small (0.8476...) gives 355.99..., which
            // rounds to 356. With Largest it gives 540.
            density = MathKt.roundToInt(((double) windowManagerGlobalClassLazy.getDensity()) * fontScale.getScale());
        } else {
            density = manualDensity.intValue();
        }
        if (SdkLevel.isLegacyVersion() || ContextUtils.hasWriteSecureSettings(getService())) {
            try {
                windowManagerGlobalClassLazy.setDensity(density);
                result = (Result) new SuccessResult();
            } catch (Throwable unused) {
                // blockingGet waits for the back-compat call, and its value is returned as the
                // action's Result.
                Object backCompatResult = TaskerBackCompat.INSTANCE.displayDensity(getService(), new InputDisplayDensity(density)).blockingGet();
                result = (Result) backCompatResult;
            }
            return result;
        }
        Object backCompatResult = TaskerBackCompat.INSTANCE.displayDensity(getService(), new InputDisplayDensity(density)).blockingGet();
        return (Result) backCompatResult;
    }
}
