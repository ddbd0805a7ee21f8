/*
 * Tracks content observers for single settings, keyed by setting type, key and profile, and
 * funnels their changes into one shared subject that a single subscriber consumes. addListener
 * registers an observer with the ContentResolver and stores it in the map. startListening
 * subscribes a callback to the prepared stream of that subject, and removeAllListeners unregisters
 * every observer and drops the subscription. The listeners map is the shared state, and most
 * mutating paths lock on it. Observers may be added before startListening, which then asks each of
 * them to publish.
 */
package com.fenvolia.taskerm.securesettings

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import com.fenvolia.taskerm.rx.prepareObservable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import net.ixletro.android.taskerm.Logger
import net.ixletro.android.taskerm.TaskerVariables

class CustomSettingListener(val context: Context) {
    private val contentResolver: ContentResolver by lazy { context.contentResolver }
    private val listeners: HashMap<String, SettingObserver> by lazy { HashMap<String, SettingObserver>() }
    private val observable: PublishSubject<SecureSettingChange> by lazy { PublishSubject.create<SecureSettingChange>() }
    private var subscription: Disposable? = null
    private var callback: ((SecureSettingChange) -> Unit)? = null
    val hasListeners get() = listeners.isNotEmpty()
    val listenerCount get() = listeners.size
    /**
     * Built once at construction from the shared subject, so every subscription started by
     * startListening reads the same stream.
     */
    private val settingChanges: Observable<SecureSettingChange> =
        prepareObservable(observable)

    /**
     * For a type named SYSTEM, key brightness and profile 0, the key is SYSTEM:brightness:0, so
     * the same setting on two profiles gets two observers.
     */
    private fun buildKey(secureSetting: SecureSetting, profileId: Int) =
        "${secureSetting.type.name}:${secureSetting.key}:${profileId}"

    fun startListening(callback: (SecureSettingChange) -> Unit, errorHandler: (Throwable) -> Unit) {
        // Only one subscriber at a time: any previous subscription is disposed before the new
        // callback takes over.
        subscription?.dispose()
        this.callback = callback
        subscription = settingChanges.subscribe({ callback(it) }, errorHandler)
        synchronized(listeners) {
            // Runs after subscribing because a PublishSubject hands values only to subscribers
            // that are already present.
            listeners.forEach { it.value.publishValue(true) }
        }
    }

    fun addListeners(
        settings: Array<SecureSetting>,
        profileId: Int,
        originalName: (SecureSetting) -> String
    ) {
        settings.forEach { addListener(it, profileId, originalName(it)) }
    }

    fun addListener(setting: SecureSetting, profileId: Int, originalName: String): Boolean {
        synchronized(listeners) {
            val key = buildKey(setting, profileId)
            var listener = listeners[key]
            // A duplicate key keeps the existing observer and still reports true, so this method
            // never returns false.
            if (listener != null) return true
            val uri = setting.uri
            listener = SettingObserver(context, setting, profileId, observable, originalName)
            listeners[key] = listener
            contentResolver.registerContentObserver(uri, false, listener)
            Logger.debug("CustomSettingListener", "Added Custom Setting listener for $uri")
            return true
        }
    }

    fun refreshListenersByName(name: String?) {
        if (name == null) return
        // Matches by substring of the stored original name, so one name can refresh several
        // observers. The filter works on a copy, so removing entries below doesn't disturb this
        // loop.
        val listenersThatMatch = listeners.filter { it.value.originalName.contains(name) }.entries
        listenersThatMatch.forEach {
            val key = it.key
            val value = it.value
            unregisterListener(key, value)
            val secureSettingOld = value.secureSetting
            // The original name is looked up again as a variable, and its current value becomes
            // the new setting key, so the re-added observer is stored under the key built from
            // that value.
            val newValue = TaskerVariables.getValue(context, value.originalName)
            addListener(
                SecureSetting(
                    secureSettingOld.type,
                    newValue,
                    false
                ), value.profileId, value.originalName
            )
        }
    }

    fun removeListeners(settings: Array<SecureSetting>, profileId: Int) {
        settings.forEach { removeListener(it, profileId) }
    }

    fun removeListener(setting: SecureSetting, profileId: Int): Boolean {
        synchronized(listeners) {
            val key = buildKey(setting, profileId)
            val listener = listeners[key] ?: return false
            unregisterListener(key, listener)
        }
        return true
    }

    fun removeAllListeners() {
        synchronized(listeners) {
            // Keys are copied first because unregisterListener removes entries from the map while
            // this loop runs.
            listeners.keys.toTypedArray().forEach {
                listeners[it]?.let { observer ->
                    unregisterListener(it, observer)
                }
            }
            // Also drops the subscription, so startListening must be called again before changes
            // reach a callback.
            subscription?.dispose()
            subscription = null
            Logger.debug("CustomSettingListener", "Cleared all Custom Setting listeners")
        }
    }

    private fun unregisterListener(key: String, listener: ContentObserver) {
        contentResolver.unregisterContentObserver(listener)
        listeners.remove(key)
        Logger.debug("CustomSettingListener", "Removed Custom Setting listener: $key")
    }
}
