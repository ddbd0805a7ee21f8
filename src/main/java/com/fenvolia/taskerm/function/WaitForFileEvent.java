/*
 * Waits for a file-system event on a given file and returns the file reported by the waiter as an
 * absolute path string. The file and the event's integer value go to FileEventWaiter. Its result
 * is bounded by the input's timeout in seconds and awaited with blockingGet, so the calling thread
 * blocks until the event arrives or the timeout expires.
 */
package com.fenvolia.taskerm.function;

import android.content.Context;

import com.fenvolia.taskerm.util.FileEventWaiter;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.R;

public final class WaitForFileEvent extends FunctionBase<InputWaitForFileEvent, OutputWaitForFileEvent> {
    @Override
    protected int getNameResId() {
        return R.string.wait_for_file_event;
    }

    @Override
    protected Class<InputWaitForFileEvent> getInputClass() {
        return InputWaitForFileEvent.class;
    }

    @Override
    public Class<OutputWaitForFileEvent> getOutputClass() {
        return OutputWaitForFileEvent.class;
    }

    @Override
    public OutputWaitForFileEvent doIt(Context context, InputWaitForFileEvent input) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");

        File file = input.getFilePath();
        int fileEvent = input.getEvent().getValue();

        // If no event arrives in time, the timeout operator signals an error, which blockingGet
        // rethrows as an exception instead of returning a path.
        File path = (File) new FileEventWaiter(file, fileEvent).awaitFile().timeout(input.getTimeoutSeconds(), TimeUnit.SECONDS).blockingGet();

        Intrinsics.checkExpressionValueIsNotNull(path, "path");
        return new OutputWaitForFileEvent(path.getAbsolutePath());
    }
}
