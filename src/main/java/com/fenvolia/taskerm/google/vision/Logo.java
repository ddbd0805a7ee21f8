/*
 * Immutable logo result holding its name and an integer score, both exposed as output variables.
 */
package com.fenvolia.taskerm.google.vision;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "cv")
public final class Logo {
    private final String value;
    private final int score;

    public Logo(String value, int score) {
        this.value = value;
        this.score = score;
    }

    /**
     * Exposed as logo with ids of its own, while the score getter below uses the pair shared by
     * all score getters.
     */
    @TaskerOutputVariable(name = "logo", labelResId = 2131168155, htmlLabelResId = 2131168156)
    public final String getValue() {
        return value;
    }

    @TaskerOutputVariable(name = "score", labelResId = 2131168166, htmlLabelResId = 2131168167)
    public final int getScore() {
        return score;
    }


}
