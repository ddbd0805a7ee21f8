package com.fenvolia.taskerm.settings

/**
 * Exposes getLabelId as a function value so it can be passed where a reader is expected.
 */
internal object EntryCountReader: (ViewSetting<*, *>) -> Int {
    override fun invoke(entry: ViewSetting<*, *>): Int = entry.getLabelId()
}
