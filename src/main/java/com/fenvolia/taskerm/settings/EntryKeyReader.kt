package com.fenvolia.taskerm.settings

/**
 * Yields null when the entry has no help info, instead of throwing.
 */
internal object EntryKeyReader: (ViewSetting<*, *>) -> Int? {
    override fun invoke(entry: ViewSetting<*, *>): Int? = entry.getHelpInfo()?.getTextId()
}
