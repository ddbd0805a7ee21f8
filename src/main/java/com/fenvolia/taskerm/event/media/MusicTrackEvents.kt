/*
 * Reacts to media notification updates from the event bus. Updates are debounced per app name for
 * 500 ms on the profiles thread, and one holder is picked from each batch. That holder fires
 * MusicTrackChangedEvent and then updates the now-playing variables. startMonitoring creates the
 * single subscription under a lock, and stopMonitoring disposes it so a later start can
 * resubscribe. lastTrackByPackage is shared state that suppresses firing the same ongoing track
 * twice for one package.
 */
package com.fenvolia.taskerm.event.media

import com.fenvolia.taskerm.event.EventRegistry
import com.fenvolia.taskerm.helper.FeatureFlags
import com.fenvolia.taskerm.notification.NotificationDetails
import com.fenvolia.taskerm.rx.EventBusRx
import com.fenvolia.taskerm.rx.NotificationMediaHolder
import com.fenvolia.taskerm.rx.debounceByKey
import com.fenvolia.taskerm.util.formatDuration
import com.fenvolia.taskerm.util.isNotNullOrEmpty
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import net.ixletro.android.taskerm.Logger
import net.ixletro.android.taskerm.NotificationListenerInterface
import net.ixletro.android.taskerm.TaskerVariables
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Maps appName to the url of the last ongoing track fired for it; it is only touched from the
 * subscription's scheduler.
 */
private val lastTrackByPackage = HashMap<String, String>()

fun NotificationDetails.toTrackInfo() = MusicTrackChangedData(
    title, text, subText, appName,
    if (isOngoing) PlayState.Playing else PlayState.NotPlaying, OutputMusicTrackChanged::class.java
)

fun NotificationDetails.toOutputMusicTrackChanged() = OutputMusicTrackChanged(
    title, text, subText, timestamp, tag, notificationId?.div(1000), notificationId?.formatDuration(), isOngoing,
    appName, channelId ?: "stopped", key, priority, color, visibility, labels, keywords
)

fun FeatureFlags.updateNowPlaying(notificationMediaInfo: NotificationDetails) {
    // Nothing happens unless variable index 60 is active. The new value is the title when ongoing
    // and "" otherwise, so a stopped notification with an already empty value returns at the
    // equality check.
    if (!TaskerVariables.isActiveId(60))
        return
    val nowPlayingPackageBefore = TaskerVariables.getValueByIndex(service, 60)
    val nowPlayingTrack = if (notificationMediaInfo.isOngoing) notificationMediaInfo.title else ""
    if (nowPlayingPackageBefore == nowPlayingTrack)
        return

    // A stop only clears playing state when there is no listener instance or the listener reports
    // no media playing.
    if (!notificationMediaInfo.isOngoing) {
        val notificationListener = NotificationListenerInterface.getInstance()
        if (notificationListener == null || !notificationListener.isMediaPlaying())
            TaskerVariables.setTaskerPlaying(getContext(), false, null, null, false)
    } else
        TaskerVariables.setTaskerTitle(getContext(), nowPlayingTrack, false, null, false)
}

@Suppress("UNCHECKED_CAST")
private fun FeatureFlags.fireMusicTrackChanged(notificationMediaInfo: NotificationDetails) {
    if (!FeatureFlags.hasEventId(2081)) return

    val ongoing = notificationMediaInfo.isOngoing
    val packageName = notificationMediaInfo.appName
    val key = notificationMediaInfo.url

    // Trace for one package: ongoing k1 fires and stores k1; ongoing k1 again returns early; not
    // ongoing removes the entry and fires; a later ongoing k1 fires again.
    if (ongoing) {
        val lastKeyForThisPackage = lastTrackByPackage.get(packageName)
        if (lastKeyForThisPackage == key) {
            Logger.logInfo("NLI", "Not triggering musicTrackChanged event for $key because it's the same as the last one")
            return
        }
        lastTrackByPackage[packageName] = key
    } else {
        lastTrackByPackage.remove(packageName)
    }

    // The cast throws if no MusicTrackChangedEvent is registered.
    val musicTrackChangedEvent = EventRegistry.getAllEvents().values.firstOrNull {
        it is MusicTrackChangedEvent
    } as MusicTrackChangedEvent
    musicTrackChangedEvent.trigger(
        service,
        null,
        notificationMediaInfo.toTrackInfo(),
        notificationMediaInfo.toOutputMusicTrackChanged(),
        null,
        null
    )
}

private var subscription: Disposable? = null
private val lock = Object()
fun FeatureFlags.startMonitoring() {
    if (!FeatureFlags.isEventMonitorNeeded()) return
    synchronized(lock) {
        // The check is inside the lock, so concurrent or repeated calls create at most one
        // subscription.
        if (subscription != null) return
        val scheduler = getProfilesThread().getScheduler()
        subscription =
            subscribeObservable(
                EventBusRx.forType<NotificationMediaHolder>()
                    .debounceByKey(500, TimeUnit.MILLISECONDS, TrackKeyExtractor)
                    .subscribeOn(scheduler)
                    .observeOn(scheduler),
                Consumer<List<NotificationMediaHolder>> { musicTracks ->
                    val trackToUse = musicTracks.findLast { it.mediaInfo.text.isNotNullOrEmpty() }
                        ?: musicTracks.findLast { it.mediaInfo.title.isNotNullOrEmpty() }
                        ?: musicTracks.lastOrNull()
                    // The holder chosen is the last with non-empty text, else the last with
                    // non-empty title, else the last of all. For example, [A with text, B with
                    // title only] picks A. An empty batch picks nothing.
                    trackToUse?.let {
                        fireMusicTrackChanged(it.mediaInfo)
                        updateNowPlaying(it.mediaInfo)
                    }
                }
            )
    }
}

fun stopMonitoring() {
    synchronized(lock) {
        // Cleared after dispose so the null check in startMonitoring lets a later call subscribe
        // again.
        subscription?.dispose()
        subscription = null
    }
}

private object TrackKeyExtractor : (NotificationMediaHolder) -> String {
    override fun invoke(it: NotificationMediaHolder): String {
        // The app name is the debounce key, so updates from different apps are debounced
        // independently.
        return it.mediaInfo.appName
    }
}
