package com.fenvolia.taskerm.util;

import java.util.ArrayList;

/**
 * Exit code and output lines of a process run. Only exit code 0 counts as success.
 */
public final class ProcessResult {
    private final int exitCode;
    private final ArrayList<String> out;
    private final ArrayList<String> error;

    public ProcessResult(int exitCode, ArrayList<String> out, ArrayList<String> error) {
        b.f.b.k.b(out, "out");
        b.f.b.k.b(error, "error");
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
        return this.exitCode == 0;
    }

    @Override
    public String toString() {
        return b.a.i.a((Iterable) this.out, (CharSequence) "\n", null, null, 0, null, null, 62, null) + "\n" + b.a.i.a((Iterable) this.error, (CharSequence) "\n", null, null, 0, null, null, 62, null);
    }
}
