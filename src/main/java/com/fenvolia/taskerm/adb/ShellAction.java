/*
 * Common contract for runnable entries: run yields a Single of text, and getDescriptor labels the
 * entry.
 */
package com.fenvolia.taskerm.adb;

import io.reactivex.Single;

import android.app.Activity;

import com.fenvolia.taskerm.util.TaskerCommandInfo;

public interface ShellAction {
    Single<String> run(Activity activity, int code, String host, boolean isSandbox, boolean isBackground);

    TaskerCommandInfo getDescriptor();
}
