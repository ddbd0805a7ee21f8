/*
 * Maps a Boolean root-access answer to a Result: true becomes a SuccessResult and false an error
 * reading "No root access". ROOT_RESULT_MAPPER is the shared stateless instance.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.functions.Function;

import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SuccessResult;

final class RootResultMapper implements Function<Boolean, Result> {
    public static final RootResultMapper ROOT_RESULT_MAPPER = new RootResultMapper();

    RootResultMapper() {
    }

    @Override
    public Result apply(Boolean bool) {
        return bool.booleanValue() ? (Result) new SuccessResult() : (Result) Results.errorMessage("No root access");
    }
}
