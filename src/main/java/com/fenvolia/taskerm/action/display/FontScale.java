/*
 * Lists the density multipliers that DisplaySizeExecute applies for each preset. Constants are
 * picked by position, so index 0 is Normal, 1 is Small and 4 is Large, and reordering them changes
 * saved choices.
 */
package com.fenvolia.taskerm.action.display;

public enum FontScale {
    Normal(1.0d),
    Small(0.8476190476190476d),
    Smaller(0.7d),
    Smallest(0.6d),
    Large(1.0952380952380953d),
    Larger(1.1904761904761905d),
    Largest(1.2857142857142858d);
    
    private final double scale;

    FontScale(double scale) {
        this.scale = scale;
    }

    public final double getScale() {
        return this.scale;
    }
}
