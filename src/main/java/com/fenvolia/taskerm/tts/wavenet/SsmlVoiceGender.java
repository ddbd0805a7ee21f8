package com.fenvolia.taskerm.tts.wavenet;

import android.support.annotation.Keep;

@Keep
public enum SsmlVoiceGender {
    SSML_VOICE_GENDER_UNSPECIFIED,
    MALE,
    FEMALE,
    NEUTRAL
}
