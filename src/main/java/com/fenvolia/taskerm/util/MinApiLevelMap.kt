/*
 * Supplies a freshly built map from permission name to minimum API level. Its only entry is
 * `ANSWER_PHONE_CALLS` at 26.
 */
package com.fenvolia.taskerm.util

object MinApiLevelMap : () -> HashMap<String, Int> {
    override fun invoke(): HashMap<String, Int> {
        return buildMinApiPermissions()
    }

    fun buildMinApiPermissions() = hashMapOf(
        "android.permission.ANSWER_PHONE_CALLS" to 26
    )
}
