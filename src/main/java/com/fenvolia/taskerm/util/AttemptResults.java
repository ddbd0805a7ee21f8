/*
 * Keeps an ordered list of Result attempts and gives access to the most recent one, returning null
 * instead of failing when the list is empty.
 */
package com.fenvolia.taskerm.util;

import java.util.ArrayList;
import java.util.List;

public final class AttemptResults {
    /**
     * The constructor stores the caller's list itself, so attempts the caller adds to that list
     * later show up here and in getLastAttempt.
     */
    private final ArrayList<Result> attempts;

    public AttemptResults(ArrayList<Result> attempts) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(attempts, "attempts");
        this.attempts = attempts;
    }

    public final ArrayList<Result> getAttempts() {
        return this.attempts;
    }

    public AttemptResults(Result result) {
        // Starts the list with exactly this one attempt.
        this(kotlin.collections.CollectionsKt.arrayListOf(new Result[]{result}));
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
    }

    public final boolean hasAttempts() {
        return this.attempts.size() > 0;
    }

    public final Result getLastAttempt() {
        return hasAttempts() ? (Result) kotlin.collections.CollectionsKt.last((List) this.attempts) : null;
    }
}
