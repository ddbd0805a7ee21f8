/*
 * Toggler over the device Wi-Fi state through ContextUtils. Its context is also what AcClosure
 * uses to unregister the scan receiver.
 */
package com.fenvolia.taskerm.net;

import android.content.Context;

import com.fenvolia.taskerm.action.Toggler;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

public final class WifiToggleAction implements Toggler {
    private Context context;

    public WifiToggleAction(Context context) {
        this.context = context;
    }

    @Override
    public io.reactivex.Completable waitForState(boolean state, long interval, long timeout, long delay) {
        return Toggler.TogglerDefaults.waitForState(this, state, interval, timeout, delay);
    }

    public final Context getContext() {
        return this.context;
    }
    @Override
    public Result setState(boolean state) {
        ContextUtils.setWifiEnabled(this.context, state);
        return (Result)(new SuccessResult());

    }

    @Override
    public boolean getState() {
        return ContextUtils.isWifiEnabled(this.context);
    }
}
