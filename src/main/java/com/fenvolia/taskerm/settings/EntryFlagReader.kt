package com.fenvolia.taskerm.settings

/**
 * Exposes getTitleId as a function value so it can be passed to reader-based code.
 */
internal object EntryFlagReader: (ViewSetting<*, *>) -> Int {
    override fun invoke(entry: ViewSetting<*, *>): Int = entry.getTitleId()
}
