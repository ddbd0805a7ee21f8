/*
 * Runs the ringer mode action through AudioManager rather than a settings write. It reads argument
 * 0 as the ringer mode, fetches the audio service, sets the mode, and then puts back the
 * interruption filter it read just before.
 */
package com.fenvolia.taskerm.helper.settingactions;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.BluetoothCompat;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.Logger;
import net.ixletro.android.taskerm.NotificationListenerInterface;

@SuppressLint("PrivateApi")
public final class RingerModeRunner extends ActionRunner<ActionMarker> {
    @Override
    public Result execute(ActionMarker actionMarker) {
        int ringerMode = getAction().getIntArg(0).getValue();
        // Failure here shows up as a null service, not an exception, and the action then ends with
        // a MessageError before anything has been changed.
        AudioManager audioManager = (AudioManager) BluetoothCompat.getSystemServiceSafely(getService(), "audio", "E", "exesm");
        if (audioManager == null) {
            return new MessageError("Couldn't get audio service");
        }
        // keep the current interruption filter across the ringer mode change
        int filter = NotificationListenerInterface.getInterruptionFilter(getService());
        Logger.log("E", "current filter for ringer mode " + filter);
        audioManager.setRingerMode(ringerMode);
        NotificationListenerInterface.setInterruptionFilter(getService(), filter);
        return new SuccessResult();
    }

    public boolean needsSecureSettings() {
        // execute uses only AudioManager and the interruption filter, and writes to no settings
        // table.
        return false;
    }

    public RingerModeRunner(ExecuteService service, Action action, Bundle taskVars, ActionBase<ActionMarker, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }
}
