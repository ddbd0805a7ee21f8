package com.fenvolia.taskerm.settings

/**
 * Exposes getCount as a function value so it can be passed where a reader is expected.
 */
internal object EntryCountReader: (SettingEntry<*, *>) -> Int {
    override fun invoke(entry: SettingEntry<*, *>): Int = entry.getCount()
}
