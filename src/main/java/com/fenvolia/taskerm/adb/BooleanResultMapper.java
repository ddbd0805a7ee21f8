/*
 * Turns a boolean outcome into a Result: true gives a SuccessResult, and false gives an error
 * saying that root or ADB Wifi is not available.
 */
package com.fenvolia.taskerm.adb;

import io.reactivex.functions.Function;

import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SuccessResult;

final class BooleanResultMapper implements Function<Boolean, Result> {
    public static final BooleanResultMapper INSTANCE = new BooleanResultMapper();

    public final Result toResult(Boolean it) {
        return it ? new SuccessResult() : Results.errorMessage("Root or ADB Wifi not available");
    }

    @Override
    public Result apply(Boolean it) {
        return toResult(it);
    }
}
