/*
 * Immutable landmark result: its name, an integer score and a location already formatted as text,
 * each exposed as an output variable.
 */
package com.fenvolia.taskerm.google.vision;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "cv")
public final class Landmark {
    private final String value;
    private final int score;
    private final String location;

    /**
     * location arrives as a finished string; this class does no coordinate formatting of its own.
     */
    public Landmark(String value, int score, String location) {
        this.value = value;
        this.score = score;
        this.location = location;
    }

    @TaskerOutputVariable(name = "landmark", labelResId = 2131168148, htmlLabelResId = 2131168149)
    public final String getValue() {
        return value;
    }

    /**
     * Same name and label ids as the score getters in the other result classes.
     */
    @TaskerOutputVariable(name = "score", labelResId = 2131168166, htmlLabelResId = 2131168167)
    public final int getScore() {
        return score;
    }

    @TaskerOutputVariable(name = "location", labelResId = 2131168153, htmlLabelResId = 2131168154)
    public final String getLocation() {
        return location;
    }
}
