/*
 * Action that enables or disables a chosen app. run ignores every argument except the activity and
 * hands an EnableDisableAppBlock to RxUtils.callSingleInBackground. The descriptor is the
 * localized title.
 */
package com.fenvolia.taskerm.adb;

import io.reactivex.Single;

import android.app.Activity;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.ResourceIdValue;
import com.fenvolia.taskerm.util.TaskerCommandInfo;

import net.ixletro.android.taskerm.R;

public final class EnableDisableApp extends BaseAction {
    public ResourceIdValue getTitle() {
        return new ResourceIdValue(R.string.enable_disable_app);
    }

    @Override
    public Single<String> run(Activity activity, int code, String host, boolean isSandbox, boolean isBackground) {
        return RxUtils.callSingleInBackground(new EnableDisableAppBlock(activity));
    }

    @Override
    public TaskerCommandInfo getDescriptor() {
        return getTitle();
    }
}
