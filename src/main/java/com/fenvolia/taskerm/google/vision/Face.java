/*
 * Immutable per-face detection result: seven integer values (four emotions, exposure, blur,
 * headwear) plus confidence, and five text positions for the face bounds, eyes, nose and mouth,
 * each exposed as an output variable.
 */
package com.fenvolia.taskerm.google.vision;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "cv")
public final class Face {
    private final int joy;
    private final int sorrow;
    private final int anger;
    private final int surprise;
    private final int underExposed;
    private final int blurred;
    private final int headwear;
    private final int confidence;
    private final String bounds;
    private final String leftEye;
    private final String rightEye;
    private final String nose;
    private final String mouth;

    /**
     * Arguments follow the field order: seven ints, confidence, then five strings; swapping two
     * adjacent ints or strings still compiles, so call sites must keep exactly this order.
     */
    public Face(int joy, int sorrow, int anger, int surprise, int underExposed, int blurred, int headwear, int confidence, String bounds, String leftEye, String rightEye, String nose, String mouth) {
        this.joy = joy;
        this.sorrow = sorrow;
        this.anger = anger;
        this.surprise = surprise;
        this.underExposed = underExposed;
        this.blurred = blurred;
        this.headwear = headwear;
        this.confidence = confidence;
        this.bounds = bounds;
        this.leftEye = leftEye;
        this.rightEye = rightEye;
        this.nose = nose;
        this.mouth = mouth;
    }

    /**
     * joy, sorrow, anger and surprise share one HTML label id, so they share a description while
     * each keeps its own label.
     */
    @TaskerOutputVariable(name = "joy", labelResId = 2131168145, htmlLabelResId = 2131168140)
    public final int getJoy() {
        return joy;
    }

    @TaskerOutputVariable(name = "sorrow", labelResId = 2131168168, htmlLabelResId = 2131168140)
    public final int getSorrow() {
        return sorrow;
    }

    @TaskerOutputVariable(name = "anger", labelResId = 2131168131, htmlLabelResId = 2131168140)
    public final int getAnger() {
        return anger;
    }

    @TaskerOutputVariable(name = "surprise", labelResId = 2131168170, htmlLabelResId = 2131168140)
    public final int getSurprise() {
        return surprise;
    }

    /**
     * under_exposed, blurred and headwear form a second group sharing another HTML label id.
     */
    @TaskerOutputVariable(name = "under_exposed", labelResId = 2131168175, htmlLabelResId = 2131168141)
    public final int getUnderExposed() {
        return underExposed;
    }

    @TaskerOutputVariable(name = "blurred", labelResId = 2131168132, htmlLabelResId = 2131168141)
    public final int getBlurred() {
        return blurred;
    }

    @TaskerOutputVariable(name = "headwear", labelResId = 2131168142, htmlLabelResId = 2131168141)
    public final int getHeadwear() {
        return headwear;
    }

    /**
     * Uses the same HTML label id as the score getters in the other result classes.
     */
    @TaskerOutputVariable(name = "confidence", labelResId = 2131168138, htmlLabelResId = 2131168167)
    public final int getConfidence() {
        return confidence;
    }

    /**
     * Uses a different HTML label id from the bounds getters in CropHint and ObjectLocalization.
     */
    @TaskerOutputVariable(name = "bounds", labelResId = 2131168133, htmlLabelResId = 2131168135)
    public final String getBounds() {
        return bounds;
    }

    /**
     * The four feature positions share one HTML label id; their variable names use underscores,
     * e.g. left_eye and right_eye.
     */
    @TaskerOutputVariable(name = "left_eye", labelResId = 2131168152, htmlLabelResId = 2131168139)
    public final String getLeftEye() {
        return leftEye;
    }

    @TaskerOutputVariable(name = "right_eye", labelResId = 2131168164, htmlLabelResId = 2131168139)
    public final String getRightEye() {
        return rightEye;
    }

    @TaskerOutputVariable(name = "nose", labelResId = 2131168159, htmlLabelResId = 2131168139)
    public final String getNose() {
        return nose;
    }

    @TaskerOutputVariable(name = "mouth", labelResId = 2131168158, htmlLabelResId = 2131168139)
    public final String getMouth() {
        return mouth;
    }

}
