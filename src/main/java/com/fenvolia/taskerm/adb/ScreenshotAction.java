/*
 * Action that takes a screenshot into a chosen file. run ignores every argument except the
 * activity and hands a ScreenshotCommandBlock to RxUtils.callSingleInBackground. The descriptor is
 * the localized title.
 */
package com.fenvolia.taskerm.adb;

import io.reactivex.Single;

import android.app.Activity;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.ResourceIdValue;
import com.fenvolia.taskerm.util.TaskerCommandInfo;

import net.ixletro.android.taskerm.R;

public final class ScreenshotAction extends BaseAction {
    public ResourceIdValue getTitle() {
        return new ResourceIdValue(R.string.an_take_screenshot);
    }

    @Override
    public Single<String> run(Activity activity, int code, String host, boolean isSandbox, boolean isBackground) {
        return RxUtils.callSingleInBackground(new ScreenshotCommandBlock(activity));
    }

    @Override
    public TaskerCommandInfo getDescriptor() {
        return getTitle();
    }
}
