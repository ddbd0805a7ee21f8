package com.fenvolia.taskerm.settings

/**
 * Yields null when the entry has no reference, instead of throwing.
 */
internal object EntryIdReader: (SettingEntry<*, *>) -> Int? {
    override fun invoke(entry: SettingEntry<*, *>): Int? = entry.getReference()?.getId()
}
