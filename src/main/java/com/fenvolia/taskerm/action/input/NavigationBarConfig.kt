/*
 * Holds the left, center and right navigation bar entries and checks their bracket syntax before
 * joining them into one value. isValid first runs whole-field checks through all and any, then
 * checks each comma-separated piece through anyItem. navigationBarValue returns an empty string
 * whenever isValid fails.
 */
package com.fenvolia.taskerm.action.input

import com.fenvolia.taskerm.inputoutput.InputOutputArg
import com.fenvolia.taskerm.helper.settingactions.ActionInput
import com.fenvolia.taskerm.util.extractFromBothSides
import com.fenvolia.taskerm.util.orDefault

class NavigationBarConfig(
    @field:InputOutputArg(getIndex = 0)
    var left: String? = null,
    @field:InputOutputArg(getIndex = 1)
    var center: String? = null,
    @field:InputOutputArg(getIndex = 2)
    var right: String? = null
    ) : ActionInput(){

    fun isValid(): Boolean {
        // All three fields null or blank is invalid.
        if(all { this?.trim().isNullOrEmpty() })
            return false

        // Rejects a non-null field whose brackets do not pair up, such as "back[2" or "x[]".
        if(any {
                this != null && (
                // Checks for pins that contain "[" but not "]"
                this?.contains("[") == true && this?.contains("]") != true
                // Checks for pins that contain "]" but not "["
                || this?.contains("]") == true && this?.contains("[") !=  true
                // Checks for pins that are "[]"
                || this?.contains("[]") == true
                // Checks if the number of "[" and "]" differs
                || count{it == '['} != count{it == ']'})
            })
            return false

        // Each comma piece containing a bracket must hold both kinds, must not match "key("
        // followed by non-digits and a colon, and must have an integer between its brackets.
        // "back[2]" passes, while "back[x]" and "key(a:[1]" fail.
        return !anyItem {
            // If the string contains "[" or "]", ensure that both "[" and "]" are present
            if (orEmpty().contains("]") || orEmpty().contains("[")) {
                if (orEmpty().contains("[") && !orEmpty().contains("]"))
                    true
                else if ( orEmpty().contains("]") && !orEmpty().contains("["))
                    true
                else if(this?.contains(Regex("key\\([^0-9]*?:"))== true)
                    true
                else
                // It must be a pin, so let's extract the pin number
                    this?.extractFromBothSides("[", "]")?.toIntOrNull() == null
            } else false
        }
    }

    fun all(condition: String?.() -> Boolean): Boolean = left.condition() && center.condition() && right.condition()
    fun any(condition: String?.() -> Boolean): Boolean = left.condition() || center.condition() || right.condition()
    /**
     * Null fields are skipped; the other fields are split on commas and the condition runs on each
     * piece.
     */
    fun anyItem(condition: String?.() -> Boolean): Boolean = left?.split(",")?.any(condition) == true
            || center?.split(",")?.any(condition) == true
            || right?.split(",")?.any(condition) == true

    val navigationBarValue: String
        get() {
            if (!isValid())
                return ""
            val overallValue =
                left.orDefault("") + ";" + center.orDefault("") + ";" + right.orDefault("")
            // A joined value containing "pin" anywhere is kept as it is; otherwise a pin prefix is
            // added, so "back", "menu" and "home" become "pin[0.0000001],back;menu;home".
            return if (overallValue.contains("pin"))
                overallValue
            else
                "pin[0.0000001],$overallValue"
        }

}
