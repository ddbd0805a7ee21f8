/*
 * Holds the settings of a cloud vision action: the requested feature, a web detection type, the
 * image, a result limit, an upload size, an optional API key override and an output sink. Every
 * field is mutable, with plain getters and setters. getApiKey hands this object and the context to
 * ApiKeyHolder.ApiKeyDefaults.resolveApiKey, which can read the override through
 * getOverrideApiKey. The no-argument constructor leaves every field null except outputClass, which
 * receives a new InputOutputSink.
 */
package com.fenvolia.taskerm.action.vision;

import android.content.Context;

import com.fenvolia.taskerm.action.ApiKeyHolder;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CloudVisionInput implements ApiKeyHolder {
    private VisionFeature action;
    private WebDetectionType webDetectionType;
    private String image;
    /**
     * A boxed Integer, so null stands for no value set; the default constructor leaves it null.
     */
    private Integer maxResults;
    private String uploadSize;
    private String overrideApiKey;
    /**
     * The mask constructor supplies a fresh sink when bit 64 is set, but the setter and the
     * seven-argument constructor accept null.
     */
    private InputOutputSink outputClass;

    @Override
    public String getApiKey(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // How the override and any default key are combined is decided inside resolveApiKey, not
        // here.
        return ApiKeyHolder.ApiKeyDefaults.resolveApiKey(this, context);
    }

    public static void action$annotations() {
    }

    public final VisionFeature getAction() {
        return this.action;
    }

    public final void setAction(VisionFeature action) {
        this.action = action;
    }

    public static void webDetectionType$annotations() {
    }

    public final WebDetectionType getWebDetectionType() {
        return this.webDetectionType;
    }

    public final void setWebDetectionType(WebDetectionType webDetectionType) {
        this.webDetectionType = webDetectionType;
    }

    public static void image$annotations() {
    }

    public final String getImage() {
        return this.image;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public static void maxResults$annotations() {
    }

    public final Integer getMaxResults() {
        return this.maxResults;
    }

    public final void setMaxResults(Integer maxResults) {
        this.maxResults = maxResults;
    }

    public static void uploadSize$annotations() {
    }

    public final String getUploadSize() {
        return this.uploadSize;
    }

    public final void setUploadSize(String uploadSize) {
        this.uploadSize = uploadSize;
    }

    public static void overrideApiKey$annotations() {
    }

    @Override // com.fenvolia.taskerm.action.ApiKeyHolder
    public String getOverrideApiKey() {
        return this.overrideApiKey;
    }

    public void setOverrideApiKey(String overrideApiKey) {
        this.overrideApiKey = overrideApiKey;
    }

    public static void outputClass$annotations() {
    }

    public final InputOutputSink getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(InputOutputSink outputClass) {
        this.outputClass = outputClass;
    }

    public CloudVisionInput(VisionFeature action, WebDetectionType webDetectionType, String image, Integer maxResults, String uploadSize, String overrideApiKey, InputOutputSink outputClass) {
        this.action = action;
        this.webDetectionType = webDetectionType;
        this.image = image;
        this.maxResults = maxResults;
        this.uploadSize = uploadSize;
        this.overrideApiKey = overrideApiKey;
        this.outputClass = outputClass;
    }

    // Each bit set in mask replaces the matching argument with its default value
    public CloudVisionInput(VisionFeature action, WebDetectionType webDetectionType, String image, Integer maxResults, String uploadSize, String overrideApiKey, InputOutputSink outputClass, int mask, DefaultConstructorMarker marker) {
        // Example: mask 64 keeps the first six arguments as given and replaces outputClass with a
        // new InputOutputSink.
        this((mask & 1) != 0 ? null : action, (mask & 2) != 0 ? null : webDetectionType, (mask & 4) != 0 ? null : image, (mask & 8) != 0 ? null : maxResults, (mask & 16) != 0 ? null : uploadSize, (mask & 32) != 0 ? null : overrideApiKey, (mask & 64) != 0 ? new InputOutputSink() : outputClass);
    }

    public CloudVisionInput() {
        // 127 is the sum of bits 1 through 64, so all seven arguments take their defaults.
        this(null, null, null, null, null, null, null, 127, null);
    }
}
