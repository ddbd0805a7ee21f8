/*
 * Turns a finished process into a Result. Success gives a SuccessResult, and failure gives an
 * error message made of the stderr lines joined with newlines, none of them cut because the limit
 * is -1.
 */
package com.fenvolia.taskerm.adb;

import io.reactivex.functions.Function;

import com.fenvolia.taskerm.util.ProcessResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SuccessResult;

import kotlin.collections.CollectionsKt;

final class ShellResultMapper implements Function<ProcessResult, Result> {
    public static final ShellResultMapper INSTANCE = new ShellResultMapper();

    public final Result toResult(ProcessResult it) {
        return it.isSuccess() ? new SuccessResult() : Results.errorMessage(CollectionsKt.joinToString(it.getError(), "\n", "", "", -1, "...", null));
    }

    @Override
    public Result apply(ProcessResult it) {
        return toResult(it);
    }
}
