/*
 * Lets the user choose a file, waiting for the choice with blockingGet, and returns a screencap -p
 * command that writes the screenshot there; the path /sdcard/shot.png gives "screencap -p
 * /sdcard/shot.png".
 */
package com.fenvolia.taskerm.adb;

import android.app.Activity;

import com.fenvolia.taskerm.dialog.DialogBuilders;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ScreenshotCommandBlock extends Lambda<String> implements Function0<String> {
    final Activity activity;

    public final String buildCommand() {
        String file = (String) DialogBuilders.selectFile(this.activity, false).blockingGet();
        return "screencap -p " + file;
    }

    ScreenshotCommandBlock(Activity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public String invoke() {
        return buildCommand();
    }
}
