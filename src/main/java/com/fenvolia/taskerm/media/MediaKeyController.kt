/*
 * Intercepts volume-key long presses and media keys through MediaSessionManager listener types and
 * setters reached by reflection. The register methods build a proxy for the listener interface and
 * pass it, with a Handler, to the matching setter through applyListenerAction; unregistering
 * passes null for both. That call returns a Boolean, and if the setter throws while registering it
 * logs and shows a message naming the permission to grant via ADB. Down events from the volume
 * proxy feed a throttled PublishSubject that numbers the presses it reports, and any other action
 * drops the subject so the next press counts from zero. The companion builds and matches
 * "continuous(...)" texts against such counts.
 */
package com.fenvolia.taskerm.media

import android.content.Context
import android.media.AudioManager
import android.media.session.MediaSessionManager
import android.os.Handler
import android.view.KeyEvent
import com.fenvolia.taskerm.rx.throttle
import com.fenvolia.taskerm.util.MethodCaller
import com.fenvolia.taskerm.util.ThrowableUtils
import com.fenvolia.taskerm.util.getMethodActions
import com.fenvolia.taskerm.util.getMethodCall
import com.fenvolia.taskerm.util.hasText
import com.fenvolia.taskerm.util.invokeListener
import com.fenvolia.taskerm.util.invokeOnMediaKeyListener
import com.fenvolia.taskerm.util.showMessage
import io.reactivex.subjects.PublishSubject
import net.ixletro.android.taskerm.Logger
import java.util.concurrent.TimeUnit

class MediaKeyController(val context: Context) {
    private val mediaSessionManager by lazy {
        context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
    }
    private val audioManager by lazy {
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }
    /**
     * Class.forName resolves the nested listener type on first access and throws
     * ClassNotFoundException then if it is absent.
     */
    private val volumeLongPressListenerClass by lazy {
        Class.forName("android.media.session.MediaSessionManager\$OnVolumeKeyLongPressListener")
    }
    private val mediaKeyListenerClass by lazy {
        Class.forName("android.media.session.MediaSessionManager\$OnMediaKeyListener")
    }
    private val mediaSessionManagerCallbackClass by lazy {
        Class.forName("android.media.session.MediaSessionManager\$Callback")
    }

    /**
     * Each setter is resolved by name only when first used; the second argument is a label for
     * logging.
     */
    private val setOnVolumeKeyLongPressListener by lazy { buildMediaSessionAction("setOnVolumeKeyLongPressListener","volumlongpress") }
    private val setOnMediaKeyListener by lazy { buildMediaSessionAction("setOnMediaKeyListener","mediakey") }
    private val dispatchVolumeKeyEvent by lazy { buildMediaSessionAction("dispatchVolumeKeyEvent", "volukeyevent") }

    private val uiSoundsStreamType by lazy {
        buildAudioManagerAction(
            "getUiSoundsStreamType",
            "uistream"
        )().toInt()
    }

    private var volumeKeyListener: Any? = null
    /**
     * Non-null only from a down event until the next non-down event.
     */
    private var volumeKeySubject: PublishSubject<VolumeKey>? = null
    /**
     * count is local to this call, so every new subject numbers its presses from 0. Values that
     * arrive after a key-up has cleared volumeKeySubject are dropped by the null check.
     */
    private fun createVolumeKeySubject(callback: (VolumeKeyEvent) -> Unit): PublishSubject<VolumeKey> {
        var count = 0
        val subject = PublishSubject.create<VolumeKey>()
        subject.throttle(1, TimeUnit.SECONDS).subscribe {
            if (volumeKeySubject == null) return@subscribe
            Logger.log("MediaSession", "Reporting volume long press - $it:$count")
            callback(VolumeKeyEvent(it, count++))
        }
        return subject
    }

    private fun createVolumeKeyProxy(
        passDownToSystem: Boolean,
        passUpToSystem: Boolean,
        callback: (VolumeKeyEvent) -> Unit
    ): Any {

        // The proxy expects exactly one KeyEvent argument and throws ClassCastException for any
        // other shape.
        return volumeLongPressListenerClass.invokeListener(context) { _, _, args ->
            if (args.size != 1) throw ClassCastException("args is not size 1")
            val event = args[0] as? KeyEvent ?: throw ClassCastException("args[0] is not ${KeyEvent::class.java.name}")

            fun dispatchVolumeKey() {
                try {
                    // Applies one suggested-volume step with UI and sound; any keyCode other than
                    // VOLUME_UP lowers the volume, and failures are only logged.
                    audioManager.adjustSuggestedStreamVolume(
                        if (event.keyCode == KeyEvent.KEYCODE_VOLUME_UP) AudioManager.ADJUST_RAISE else AudioManager.ADJUST_LOWER,
                        AudioManager.USE_DEFAULT_STREAM_TYPE,
                        AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND
                    )

                } catch (e: Exception) {
                    Logger.log(
                        "MediaSession",
                        "Error dispatching volume event to system: ${ThrowableUtils.getStackTraceString(e)}"
                    )
                }
            }
            Logger.log("MediaSession", "Long Volume: ${event.keyCode} - ${event.action} - ${event.repeatCount}")
            // Any non-down action, such as ACTION_UP, ends the press sequence, so the next down
            // event creates a fresh subject whose count starts at 0.
            if (event.action != KeyEvent.ACTION_DOWN) {
                volumeKeySubject = null
                return@invokeListener null
            }
            if (volumeKeySubject == null) {
                volumeKeySubject = createVolumeKeySubject(callback)
            }

            // Every key other than VOLUME_DOWN is treated as Up.
            val direction = if (event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) VolumeKey.Down else VolumeKey.Up
            // When the flag for a direction is false, the press becomes a normal volume step and
            // is not reported. Only when the flag is true does the direction reach the subject and
            // the callback.
            when {
                direction == VolumeKey.Up && !passUpToSystem -> { dispatchVolumeKey(); null }
                direction == VolumeKey.Down && !passDownToSystem -> { dispatchVolumeKey(); null }
                else -> volumeKeySubject?.onNext(direction)
            }
        }.also { volumeKeyListener = it }

    }

    private fun buildMediaSessionAction(name: String, logString: String) =
        mediaSessionManager.getMethodActions(name, logString)

    private fun buildAudioManagerAction(name: String, logString: String) =
        audioManager.getMethodCall(name, logString)

    /**
     * Builds a new proxy on every call. The Boolean result of the setter is discarded.
     */
    fun registerVolumeKeyListener(
        passDownToSystem: Boolean,
        passUpToSystem: Boolean,
        handler: Handler,
        callback: (VolumeKeyEvent) -> Unit
    ) {
        val proxy =
            createVolumeKeyProxy(
                passDownToSystem,
                passUpToSystem,
                callback
            )
        applyVolumeKeyListener(proxy, handler)
    }

    fun unregisterVolumeKeyListener() {
        applyVolumeKeyListener(null, null)
    }

    private fun applyVolumeKeyListener(
        proxy: Any?,
        handler: Handler?
    ) = applyListenerAction(
        proxy,
        handler,
        setOnVolumeKeyLongPressListener,
        "long volume",
        "SET_VOLUME_KEY_LONG_PRESS_LISTENER"
    )
    fun registerMediaKeyListener(
        consumeEvent: Boolean,
        handler: Handler,
        callback: (KeyEvent) -> Unit
    ) {
        // After the callback runs, the listener returns consumeEvent for every key.
        mediaKeyListenerClass.invokeOnMediaKeyListener(context, object : OnMediaKeyListener {
            override fun onMediaKey(event: KeyEvent): Boolean {
                callback(event)
                return consumeEvent
            }
        }).also {
            applyMediaKeyListener(it, handler)
        }
    }

    fun unregisterMediaKeyListener() {
        applyMediaKeyListener(null, null)
    }

    /**
     * The outer try also covers resolving the lazy setter, which happens while the arguments are
     * built and so before the inner try in applyListenerAction. A missing method therefore yields
     * false.
     */
    private fun applyMediaKeyListener(
        proxy: Any?,
        handler: Handler?
    ) = try {
        applyListenerAction(
            proxy,
            handler,
            setOnMediaKeyListener,
            "media key",
            "SET_MEDIA_KEY_LISTENER"
        )
    } catch (e: Throwable) {
        false
    }

    private fun applyListenerAction(
        proxy: Any?,
        handler: Handler?,
        action: MethodCaller<MediaSessionManager>,
        actionHumanName: String,
        permission: String
    ): Boolean {
        return try {
            action.invokeWith(proxy, handler)
            true
        } catch (e: Throwable) {
            // A failure while unregistering (null proxy) returns false without logging or a
            // message.
            if (proxy == null) return false
            val text =
                "Can't handle $actionHumanName presses. Need android.permission.$permission permission via ADB"
            Logger.logWarningException(
                "MediaSession",
                text,
                e
            )
            text.showMessage(context)
            false
        }
    }

    companion object {
        /**
         * For example, ("3","2") gives "continuous(3,2)"; when stopText has no text, the result is
         * "continuous(3)".
         */
        fun wrapContinuousText(startText: String, stopText: String): String {
            val text = "continuous($startText"
            return if (stopText.hasText()) "$text,$stopText)" else "$text)"
        }

        // Matches "continuous(start)" or "continuous(start,range)" against a repeat count
        @JvmStatic
        fun matchesContinuousCount(countText: String, toMatch: String): Boolean {
            // Texts without "continuous" need an exact string match, so "4" matches only "4".
            if (!toMatch.contains("continuous")) return countText == toMatch
            val toMatchInside = toMatch.substringAfter("continuous(")
            // min holds the number after the comma, which is a range length, and max holds the
            // start number.
            val min =
                if (toMatch.contains(",")) {
                    toMatchInside.substringAfter(",").substringBefore(")")
                } else null
            val max = if (min != null)
                toMatchInside.substringBefore(",") else
                toMatchInside.substringBefore(")")
            try {
                val count = countText.toInt()
                val countMin = max.toInt()
                // Without a range there is no upper bound. For example, "continuous(3,2)" accepts
                // counts 3 and 4 (3 ≤ count < 5), while "continuous(3)" accepts any count ≥ 3.
                val countMax = if (min != null) countMin + min.toInt() else Int.MAX_VALUE
                return count >= countMin && count < countMax
            } catch (e: NumberFormatException) {
                // A count or bound that is not an integer gives no match.
                return false
            }
        }
    }
}
