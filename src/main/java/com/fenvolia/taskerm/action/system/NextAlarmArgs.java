/*
 * Inputs for querying the next alarm: an optional minutes difference at index 1 and the output
 * class OutputQueryNextAlarm at index 0. The masked constructor swaps chosen arguments for
 * defaults, and the no-argument constructor applies all of them.
 */
package com.fenvolia.taskerm.action.system;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NextAlarmArgs {
    @InputOutputArg(getIndex = 1)
    private Integer minutesDifference;
    @InputOutputArg(getIndex = 0)
    private Class<OutputQueryNextAlarm> outputClass;

    public final Integer getMinutesDifference() {
        return this.minutesDifference;
    }

    public final void setMinutesDifference(Integer minutesDifference) {
        this.minutesDifference = minutesDifference;
    }

    public final Class<OutputQueryNextAlarm> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputQueryNextAlarm> outputClass) {
        this.outputClass = outputClass;
    }


    public NextAlarmArgs(Integer minutesDifference, Class<OutputQueryNextAlarm> outputClass) {
        this.minutesDifference = minutesDifference;
        this.outputClass = outputClass;
    }

    // Each set bit in mask makes the matching argument fall back to its default.
    public NextAlarmArgs(Integer minutesDifference, Class outputClass, int mask, DefaultConstructorMarker marker) {
        // Bit 1 nulls minutesDifference; bit 2 puts OutputQueryNextAlarm.class in place of
        // outputClass.
        this((mask & 1) != 0 ? null : minutesDifference,
                (mask & 2) != 0 ? OutputQueryNextAlarm.class : outputClass);
    }




    public NextAlarmArgs() {
        // Mask 3 sets both bits, so minutesDifference is null and outputClass is
        // OutputQueryNextAlarm.class.
        this(null, null, 3, null);
    }


}
