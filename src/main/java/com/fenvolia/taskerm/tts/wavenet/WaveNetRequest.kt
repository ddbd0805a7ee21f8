/*
 * Holds the inputs of one WaveNet synthesis. equals and hashCode compare only text, voice name,
 * speaking rate and pitch, so requests that agree on those four act as the same key in hashed
 * collections.
 */
package com.fenvolia.taskerm.tts.wavenet

import android.content.Context

/**
 * JvmOverloads gives Java callers one constructor for each count of arguments from three to nine,
 * with the later ones defaulted.
 */
class WaveNetRequest @JvmOverloads constructor(
        val context: Context,
        val text: String,
        private val voice: WaveNetVoice,
        val cache: Boolean = false,
        val encoding: AudioEncoding = AudioEncoding.MP3,
        val sampleRate: Int? = null,
        val speakingRate: Float? = null,
        val pitch: Float? = null,
        val effectsProfileId: Int? = null
) {
    /**
     * Computed on each read. A voice that is neither NamedVoice nor WaveNetVoiceByName throws
     * here, and because equals and hashCode read voiceName, they throw for such a voice too.
     */
    val voiceName: String
        get() = (when (voice) {
            is NamedVoice -> voice.voice.name
            is WaveNetVoiceByName -> voice.name
            else -> null
        } ?: throw RuntimeException("Voice name must be provided to synthesize"))

    override fun hashCode(): Int {
        // Only text, voiceName, speakingRate and pitch are hashed, matching equals; this hash also
        // names the cache file.
        var hash = text.hashCode() xor voiceName.hashCode()
        // A null rate adds 0, so a null rate and a rate of 0.0f hash alike; equals still tells the
        // two requests apart.
        hash = hash xor (speakingRate?.hashCode() ?: 0)
        return hash xor (pitch?.hashCode() ?: 0)
        //Note that effectsProfileId is not added to the hash. When changing effects only the playing needs to change and not
        //generating new cached audio
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match, so a subclass instance never equals an WaveNetRequest.
        if (javaClass != other?.javaClass) return false

        other as WaveNetRequest

        // Encoding, sampleRate, cache and effectsProfileId are ignored, so inputs differing only
        // in those compare equal.
        if (text != other.text) return false
        if (voiceName != other.voiceName) return false
        if (speakingRate != other.speakingRate) return false
        return pitch == other.pitch
    }
}
