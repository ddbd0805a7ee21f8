/*
 * Gives each likelihood rating an integer level from 1 (VERY_UNLIKELY) to 5 (VERY_LIKELY); UNKNOWN
 * gets -1.
 */
package com.fenvolia.taskerm.google.vision;

import android.support.annotation.Keep;

@Keep
public enum Likelihood {
    UNKNOWN(-1), VERY_UNLIKELY(1), UNLIKELY(2), POSSIBLE(3), LIKELY(4), VERY_LIKELY(5);

    private final int level;

    Likelihood(int level) {

        this.level = level;
    }

    public final int getLevel() {
        return level;
    }
}
