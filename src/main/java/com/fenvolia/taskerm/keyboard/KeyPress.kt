/*
 * Turns a textual key combination into key presses that are sent through an InputSender. Parsing
 * splits modifiers from the key, resolves the key by name or by a quoted numeric code, and falls
 * back to treating the whole string as one key.
 */
package com.fenvolia.taskerm.keyboard

import com.fenvolia.taskerm.util.substringBetween

class KeyPress(
    private val keyCode: Int,
    private vararg val modifiers: ModifierKey
) : KeyAction() {
    override fun perform(inputSender: InputSender) = inputSender.sendKeyWithModifiers(keyCode, *modifiers)

    companion object {
        // Parts before the last "+" are modifier names, and unknown ones are dropped; if the last
        // part does not resolve, the whole combo is tried as a key name, so a key whose name
        // contains "+" still matches. Returns null when nothing resolves.
        fun parseKeyCombo(combo: String?, keyCodeMap: HashMap<String, Int>): ArrayList<KeyPress>? {
            if (combo == null) return null
            if (combo.contains("+")) {
                val parts = combo.split("+")
                val lastPart = parts.size - 1
                val modifiers =
                    parts.mapIndexedNotNull { i, s -> if (i < lastPart) InputSender.parseModifiers(s) else null }
                        .flatMap { it.toList() }
                keyCodeMap.resolveKey(parts[lastPart], modifiers.toTypedArray())?.let { return arrayListOf(it) }
            }
            return keyCodeMap.resolveKey(combo, arrayOf())?.let { arrayListOf(it) }
        }

        // A quoted value such as '29' is read as a raw key code, and a non-numeric quoted value
        // gives null; anything else is looked up in the map.
        private fun HashMap<String, Int>.resolveKey(str: String, modifiers: Array<out ModifierKey>) =
            (if (str.startsWith("'") && str.endsWith("'")) str.substringBetween("'", "'")
                .toIntOrNull() else get(
                str
            ))?.let {
                KeyPress(it, *modifiers)
            }
    }
}
