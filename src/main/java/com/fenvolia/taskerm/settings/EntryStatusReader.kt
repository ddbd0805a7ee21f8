package com.fenvolia.taskerm.settings

/**
 * Reads the same getFlag value that EntryFlagReader returns.
 */
internal object EntryStatusReader: (SettingEntry<*, *>) -> Int {
    override fun invoke(entry: SettingEntry<*, *>): Int = entry.getFlag()
}
