/*
 * Holds the screen-capture arguments: a DisplayToggle mode, a file string, a captureSound flag and
 * the output class. Of the four, only outputClass has a non-null default,
 * OutputScreenCapture.class.
 */
package com.fenvolia.taskerm.action.display;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ScreenCaptureArgs {
    public ScreenCaptureArgs(
            DisplayToggle mode,
            String file,
            Boolean captureSound,
            Class<OutputScreenCapture> outputClass
    ) {
        this.mode = mode;
        this.file = file;
        this.captureSound = captureSound;
        this.outputClass = outputClass;
    }

    // Default-argument constructor: set bits in mask select the defaulted parameters
    public ScreenCaptureArgs(
            DisplayToggle mode,
            String file,
            Boolean captureSound,
            Class outputClass,
            int mask,
            DefaultConstructorMarker marker
    ) {
        // Bits 1, 2 and 4 null mode, file and captureSound, while bit 8 puts
        // OutputScreenCapture.class in place of the passed class rather than null. For example,
        // mask 9 clears mode and sets the default output class.
        this(
                (mask & 1) != 0 ? null : mode,
                (mask & 2) != 0 ? null : file,
                (mask & 4) != 0 ? null : captureSound,
                (mask & 8) != 0 ? OutputScreenCapture.class : outputClass
        );
    }

    private DisplayToggle mode;
    private String file;
    private Boolean captureSound;
    private Class<OutputScreenCapture> outputClass;

    public final DisplayToggle getMode() {
        return mode;
    }

    public final void setMode(DisplayToggle mode) {
        this.mode = mode;
    }

    public final String getFile() {
        return file;
    }

    public final void setFile(String file) {
        this.file = file;
    }

    public final Boolean getCaptureSound() {
        return captureSound;
    }

    public final void setCaptureSound(Boolean captureSound) {
        this.captureSound = captureSound;
    }

    public final Class<OutputScreenCapture> getOutputClass() {
        return outputClass;
    }

    public final void setOutputClass(Class<OutputScreenCapture> outputClass) {
        this.outputClass = outputClass;
    }

    public ScreenCaptureArgs() {
        // Mask 15 sets all four bits, giving null mode, file and captureSound, with outputClass
        // set to OutputScreenCapture.class.
        this(null, null, null, null, 15, null);
    }
}
