package com.fenvolia.taskerm.settings

/**
 * Exposes getFlag as a function value so it can be passed to reader-based code.
 */
internal object EntryFlagReader: (SettingEntry<*, *>) -> Int {
    override fun invoke(entry: SettingEntry<*, *>): Int = entry.getFlag()
}
