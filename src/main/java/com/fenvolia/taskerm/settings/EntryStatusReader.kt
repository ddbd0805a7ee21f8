package com.fenvolia.taskerm.settings

/**
 * Reads the same getTitleId value that EntryFlagReader returns.
 */
internal object EntryStatusReader: (ViewSetting<*, *>) -> Int {
    override fun invoke(entry: ViewSetting<*, *>): Int = entry.getTitleId()
}
