/*
 * Holds arbitrary values in memory under random UUID strings, so that Intent extras can be passed
 * on by id instead of by content. stashExtras moves an intent's extras into the store and leaves
 * only the id extra; restoreExtras looks the id up and puts the Bundle back. A value that is not
 * persistent is removed on its first fetch. Each fetch also purges non-persistent entries older
 * than 30 seconds. store and fetch synchronize on the map.
 */
package com.fenvolia.taskerm.util

import android.content.Intent
import android.os.Bundle
import net.ixletro.android.taskerm.Logger
import java.util.UUID

object BridgeStore {
    private val values = hashMapOf<String, StoredValue>()

    private fun getLock() = values

    /**
     * The cutoff is 30000 ms: a non-persistent value stored at t=0 is purged by any fetch at
     * t=31000.
     */
    private fun purgeExpired() {
        val oldest = System.currentTimeMillis() - 30000
        val keys = values.keys
        if (keys.isEmpty()) return
        // Iterates over a copy of the keys because remove changes the map during the loop.
        for (key in keys.toList()) {
            val storedValue = values[key] ?: continue
            val isPersistent = storedValue.isPersistent
            if (isPersistent || storedValue.timestamp > oldest) continue
            Logger.info("Bridge", "Had to purge ${storedValue.value}")
            remove(key)
        }
    }

    @JvmStatic
    fun remove(id: String) {
        values.remove(id)
        Logger.debug("Bridge", "Cleared value: $id")
    }

    @JvmStatic
    fun store(data: Any?, isPersistent: Boolean): String {
        return synchronized(getLock()) {
            val uuid = UUID.randomUUID().toString()
            values[uuid] = StoredValue(System.currentTimeMillis(), data, isPersistent)
            Logger.debug("Bridge", "Stored value: $uuid")
            uuid
        }
    }

    @JvmStatic
    fun fetch(id: String): Any? {
        return synchronized(getLock()) {
            val storedValue = values[id]
            // Reading a non-persistent value consumes it; persistent values stay until remove is
            // called. An unknown id only triggers a no-op remove.
            if (storedValue == null || !storedValue.isPersistent) {
                remove(id)
            }
            purgeExpired()
            storedValue?.value
        }
    }

    @JvmStatic
    @JvmOverloads
    fun stashExtras(intent: Intent?, isPersistent: Boolean = false): String? {
        intent ?: return null
        val extras = intent.extras ?: return null
        val id = store(extras, isPersistent)
        // Replacing the extras with null leaves the intent carrying nothing but the id extra.
        intent.clearExtras()
        intent.putExtra("com.example.tasker.TASKER_BRIDGE_EXTRA_BUNDLE", id)
        return id
    }

    @JvmStatic
    fun restoreExtras(intent: Intent?) {
        intent ?: return
        val extrasStoredID = intent.getStringExtra("com.example.tasker.TASKER_BRIDGE_EXTRA_BUNDLE") ?: return
        (fetch(extrasStoredID) as? Bundle)?.also {
            intent.putExtras(it)
        }
    }
}

private class StoredValue(val timestamp: Long, val value: Any?, val isPersistent: Boolean)

private fun Intent.clearExtras() {
    replaceExtras(null as Bundle?)
}
