/*
 * Adapter that lists the service call builder as a BaseAction; run and the descriptor are both
 * forwarded unchanged to ServiceList.AdbServiceSource, which defines the name and the flow.
 */
package com.fenvolia.taskerm.adb;

import io.reactivex.Single;

import android.app.Activity;

import com.fenvolia.taskerm.util.TaskerCommandInfo;

/**
 * Lets the user pick a system service from ServiceList, one of its methods and the method's
 * arguments, and yields the service call.
 */
public final class ServiceCallAction extends BaseAction {
    @Override
    public Single<String> run(Activity activity, int code, String host, boolean isSandbox, boolean isBackground) {
        return ServiceList.AdbServiceSource.run(activity, code, host, isSandbox, isBackground);
    }

    @Override
    public TaskerCommandInfo getDescriptor() {
        return ServiceList.AdbServiceSource.getDescriptor();
    }
}
