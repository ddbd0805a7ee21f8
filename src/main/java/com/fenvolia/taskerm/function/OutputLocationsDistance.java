/*
 * Result holding the rounded distance in meters, published as the distance variable with both a
 * plain and an HTML label.
 */
package com.fenvolia.taskerm.function;

import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

public final class OutputLocationsDistance {
    private final double distance;

    public OutputLocationsDistance(double distance) {
        this.distance = distance;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168103, labelResId = 2131168098, name = "distance")
    public final double getDistance() {
        return distance;
    }
}
