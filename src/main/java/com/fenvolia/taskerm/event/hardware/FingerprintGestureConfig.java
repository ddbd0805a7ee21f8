/*
 * Holds the arguments of a fingerprint gesture event: four nullable direction flags and the class
 * that describes its output variables. Each field carries an InputOutputArg index, with
 * outputClass at 0 and left, right, up and down at 1 to 4. The same type serves both as a
 * profile's configured filter and as the description of a gesture that occurred, and
 * FingerprintGestureEvent.matchesOccurred compares the two. The mask constructor fills in
 * defaults, so a default-built config has all four directions null and outputClass set to
 * OutputFingerprintGesture.class.
 */
package com.fenvolia.taskerm.event.hardware;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FingerprintGestureConfig {
    /**
     * A null direction is read as false when a configured filter is matched, and a null in an
     * occurred gesture does not count as that direction being set.
     */
    @InputOutputArg(getIndex = 1)
    private Boolean left;
    @InputOutputArg(getIndex = 2)
    private Boolean right;
    @InputOutputArg(getIndex = 3)
    private Boolean up;
    @InputOutputArg(getIndex = 4)
    private Boolean down;
    @InputOutputArg(getIndex = 0)
    private Class<OutputFingerprintGesture> outputClass;

    public final Boolean getLeft() {
        return this.left;
    }

    public final void setLeft(Boolean left) {
        this.left = left;
    }

    public static void left$annotations() {
    }

    public final Boolean getRight() {
        return this.right;
    }

    public final void setRight(Boolean right) {
        this.right = right;
    }

    public static void right$annotations() {
    }

    public final Boolean getUp() {
        return this.up;
    }

    public final void setUp(Boolean up) {
        this.up = up;
    }

    public static void up$annotations() {
    }

    public final Boolean getDown() {
        return this.down;
    }

    public final void setDown(Boolean down) {
        this.down = down;
    }

    public static void down$annotations() {
    }

    public final Class<OutputFingerprintGesture> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputFingerprintGesture> outputClass) {
        this.outputClass = outputClass;
    }

    public static void outputClass$annotations() {
    }

    public FingerprintGestureConfig(Boolean left, Boolean right, Boolean up, Boolean down, Class<OutputFingerprintGesture> outputClass) {
        this.left = left;
        this.right = right;
        this.up = up;
        this.down = down;
        this.outputClass = outputClass;
    }

    // each set bit in defaultsMask replaces the matching argument with its default value
    public FingerprintGestureConfig(Boolean left, Boolean right, Boolean up, Boolean down, Class outputClass, int defaultsMask, DefaultConstructorMarker marker) {
        // Example: mask 31 is 1+2+4+8+16, so all four directions become null and outputClass
        // becomes OutputFingerprintGesture.class whatever was passed in; mask 0 keeps every
        // argument as given.
        this((defaultsMask & 1) != 0 ? null : left, (defaultsMask & 2) != 0 ? null : right, (defaultsMask & 4) != 0 ? null : up, (defaultsMask & 8) != 0 ? null : down, (defaultsMask & 16) != 0 ? OutputFingerprintGesture.class : outputClass);
    }

    public FingerprintGestureConfig() {
        // The null passed for outputClass does not survive, because bit 16 of mask 31 replaces it
        // with OutputFingerprintGesture.class.
        this(null, null, null, null, null, 31, null);
    }
}
