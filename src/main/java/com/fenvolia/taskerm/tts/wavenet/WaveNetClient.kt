/*
 * Turns text into speech through a remote text-to-speech service and either plays the returned
 * audio or writes it to a file, and also lists the available voices. speak and saveToFile both go
 * through synthesizeBase64. That method can serve audio from a per-request cache file before
 * calling the service, and it writes new audio back to that file. Playback uses one shared
 * MediaPlayer, which is created lazily and dropped by stop. Public methods block inside Rx
 * wrappers and map success or failure to a GenericResult through RxResultMapper.
 */
package com.fenvolia.taskerm.tts.wavenet

import android.media.MediaPlayer
import com.fenvolia.taskerm.rx.RxUtils
import com.fenvolia.taskerm.util.GenericResult
import com.fenvolia.taskerm.util.decodeBase64
import com.fenvolia.taskerm.util.getCacheFile
import com.fenvolia.taskerm.util.playBase64Audio
import com.fenvolia.taskerm.util.readFileAsBase64
import com.fenvolia.taskerm.util.whenPlaybackCompletes
import io.reactivex.Single
import net.ixletro.android.taskerm.Logger
import java.io.File

class WaveNetClient(val apiKey: String) {
    /**
     * Service is fetched from the holder only on first use.
     */
    private val client by lazy { TextToSpeechApi.HOLDER.service }
    private var player: MediaPlayer? = null
    /**
     * Creates and stores a player on first access, and again after stop has set it to null.
     */
    private val mediaPlayer: MediaPlayer
        get() = player ?: MediaPlayer().also { player = it }

    private fun saveAudio(base64: String, file: File) {
        val bytes = base64.decodeBase64()
        file.writeBytes(bytes)
    }

    /**
     * Cache file is named by the request's hashCode, so requests with equal hash codes share one
     * file.
     */
    private fun cacheFile(input: WaveNetRequest) =
        input.context.getCacheFile(input.hashCode().toString())

    private fun synthesizeBase64(input: WaveNetRequest): Single<String> = RxUtils.single {
        if (input.cache) {
            val cacheFile = cacheFile(input)
            // An empty or missing cache file counts as a miss and the audio is synthesized again.
            if (cacheFile.exists() && cacheFile.length() > 0)
                return@single cacheFile.readFileAsBase64()
        }
        // Text containing "<speak" is sent as SSML with text null; for example "<speak>Hi</speak>"
        // goes as ssml, while "Hi" goes as plain text.
        val (text, ssml) = if (input.text.contains("<speak")) null to input.text else input.text to null
        val voiceName = input.voiceName
        // The language code is derived from the voice name alone, by building a Voice with only
        // the name set.
        val languageCode = Voice(null, voiceName, null).languageCodeFromName
        // encoding, pitch, speaking rate, volume gain, sample rate
        val audioConfig = AudioConfig(input.encoding, input.pitch, input.speakingRate, null, input.sampleRate)
        // blockingGet makes the network call synchronous on the thread running this single.
        val response = client.synthesize(
                apiKey,
                RequestSynthesize(
                        audioConfig,
                        Input(text, ssml),
                        Voice(languageCode, voiceName, null)
                )
        ).blockingGet() as ResponseSynthesize
        // A response without audioContent fails the Single, and nothing is cached.
        response.audioContent?.let {
            if (input.cache)
                saveAudio(it, cacheFile(input))
            return@single it
        } ?: throw RuntimeException("Couldn't get Wavenet Response")
    }

    fun speak(input: WaveNetRequest): Single<GenericResult<Boolean, ErrorWaveNet>> =
        RxUtils.fromAction {
            // Blocks for synthesis, then until playback completes, so the result is emitted only
            // after the audio has finished.
            val base64 = synthesizeBase64(input).blockingGet()
            mediaPlayer.playBase64Audio(base64, input.effectsProfileId)
            mediaPlayer.whenPlaybackCompletes().blockingGet()
        }.let { RxResultMapper.toResult(it) }

    fun stop() {
        // Any exception from reset, stop or release is logged and swallowed; if one is thrown,
        // player is not cleared.
        try {
            with(mediaPlayer) {
                // The player is released here and dropped, so the next play after stop
                // creates a fresh player.
                reset()
                stop()
                release()
                player = null
            }
        } catch (e: Exception) {
            Logger.error("WaveNet", "Error shutting up wavenet", e)
        }

    }

    fun saveToFile(
            inputFile: WaveNetFileRequest
    ): Single<GenericResult<Boolean, ErrorWaveNet>> {
        return RxUtils.fromAction {
            val base64Result = synthesizeBase64(inputFile.inputSynthesize)
            val base64 = base64Result.blockingGet()
            // Decoded audio is written to the target file, replacing its contents; the cache is
            // still used if the request enables it.
            saveAudio(base64, inputFile.file)
        }.let { RxResultMapper.toResult(it) }
    }

    fun fetchVoices(): Single<GenericResult<VoiceList, ErrorWaveNet>> =
            RxUtils.single {
                val result =
                        client.listVoices(apiKey).blockingGet() as ResponseVoices
                val voices = result.voices
                        ?: throw RuntimeException("No voices returned from WaveNet")
                // Only voices flagged as WaveNet are kept, grouped by the language code taken from
                // their name.
                val waveNetVoices = voices.filter { it.isWaveNet }
                val groups = waveNetVoices.groupBy { it.languageCodeFromName }
                val voiceGroups = groups.map { (key, value) ->
                    VoiceGroup(
                            key ?: throw RuntimeException("Voice must have language code"),
                            value.toTypedArray()
                    )
                }
                VoiceList().also { it.addAll(voiceGroups) }
            }.let { RxResultMapper.toResult(it) }
}
