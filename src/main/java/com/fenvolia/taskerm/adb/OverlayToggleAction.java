/*
 * Adapter that lists the overlay picker as a BaseAction; run and the descriptor are both forwarded
 * unchanged, so the name and behaviour live in OverlayList's companion.
 */
package com.fenvolia.taskerm.adb;

import io.reactivex.Single;

import android.app.Activity;

import com.fenvolia.taskerm.util.TaskerCommandInfo;

/**
 * Lets the user pick an overlay from OverlayList and enable or disable it.
 */
public final class OverlayToggleAction extends BaseAction {
    @Override
    public Single<String> run(Activity activity, int code, String host, boolean isSandbox, boolean isBackground) {
        return OverlayList.Companion.run(activity, code, host, isSandbox, isBackground);
    }

    @Override
    public TaskerCommandInfo getDescriptor() {
        return OverlayList.Companion.getDescriptor();
    }
}
