/*
 * Holds the exit code and the captured output and error lines of a process run.
 */
package com.fenvolia.taskerm.util;

import java.util.ArrayList;

public final class ProcessResult {
    private final int exitCode;
    private final ArrayList<String> out;
    private final ArrayList<String> error;

    public ProcessResult(int exitCode, ArrayList<String> out, ArrayList<String> error) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(out, "out");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");
        this.exitCode = exitCode;
        this.out = out;
        this.error = error;
    }

    public final ArrayList<String> getOut() {
        return this.out;
    }

    public final ArrayList<String> getError() {
        return this.error;
    }

    public final boolean isSuccess() {
        // Only exit code 0 counts as success; any other value, negative ones included, is failure.
        return this.exitCode == 0;
    }

    @Override
    public String toString() {
        // Output lines joined by newlines, then one newline, then error lines joined the same way;
        // the limit of -1 means nothing is truncated. For out ["a","b"] and error ["e"] this gives
        // "a\nb\ne", and two empty lists give "\n".
        return kotlin.collections.CollectionsKt.joinToString((Iterable) this.out, (CharSequence) "\n", "", "", -1, "...", null) + "\n" + kotlin.collections.CollectionsKt.joinToString((Iterable) this.error, (CharSequence) "\n", "", "", -1, "...", null);
    }
}
