/*
 * Groups voice variations under one language code. Both values are required and rejected when
 * null, and only the voice array has a getter.
 */
package com.fenvolia.taskerm.tts.wavenet;

import kotlin.jvm.internal.Intrinsics;

public final class VoiceGroup {
    private final String languageCode;
    private final Voice[] variations;

    public VoiceGroup(String languageCode, Voice[] variations) {
        Intrinsics.checkParameterIsNotNull(languageCode, "languageCode");
        Intrinsics.checkParameterIsNotNull(variations, "variations");
        this.languageCode = languageCode;
        this.variations = variations;
    }

    public final Voice[] getVariations() {
        return this.variations;
    }
}
