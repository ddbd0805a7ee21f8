/*
 * Input for waiting on a file event: the file at index 0, the event type at index 1 and a timeout
 * in seconds at index 2. The file and event are required, and the timeout is a long stored without
 * a range check.
 */
package com.fenvolia.taskerm.function;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.FileEventType;

import java.io.File;
import net.ixletro.android.taskerm.R;

public final class InputWaitForFileEvent {
    @FunctionInput(index = 0, explanationResId = R.string.pl_file)
    private final File filePath;
    @FunctionInput(index = 1, explanationResId = R.string.pl_event)
    private final FileEventType event;
    @FunctionInput(index = 2, explanationResId = R.string.pl_timeout_seconds)
    private final long timeoutSeconds;

    public InputWaitForFileEvent(File filePath, FileEventType event, long timeoutSeconds) {
        Intrinsics.checkParameterIsNotNull(filePath, "filePath");
        Intrinsics.checkParameterIsNotNull(event, "event");
        this.filePath = filePath;
        this.event = event;
        this.timeoutSeconds = timeoutSeconds;
    }

    public final File getFilePath() {
        return filePath;
    }

    public final FileEventType getEvent() {
        return event;
    }

    public final long getTimeoutSeconds() {
        return timeoutSeconds;
    }
}
