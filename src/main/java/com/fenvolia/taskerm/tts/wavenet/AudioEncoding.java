/*
 * Lists the output audio formats that an AudioConfig can request.
 */
package com.fenvolia.taskerm.tts.wavenet;

import android.support.annotation.Keep;

@Keep
public enum AudioEncoding {
    LINEAR16,
    MP3,
    OGG_OPUS
}
