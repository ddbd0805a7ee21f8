/*
 * Reads the clipboard into a ClipboardText; a missing clipboard service, no clip, or an empty clip
 * all give null text.
 */
package com.fenvolia.taskerm.clipboard

import android.content.ClipboardManager
import android.content.Context

/**
 * Reads the text of the clipboard's first item; no clip gives an empty ClipboardText.
 */
object ClipboardHelper {
    @JvmStatic
    fun get(context: Context): ClipboardText {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = clipboard?.primaryClip
        // Only the first item is read. coerceToText turns non-text items, such as a URI, into
        // text.
        val text = if (clip != null && clip.itemCount > 0) clip.getItemAt(0).coerceToText(context)?.toString() else null
        return ClipboardText(text)
    }
}
