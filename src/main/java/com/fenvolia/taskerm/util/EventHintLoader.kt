/*
 * Fills a caller-owned map from event type codes to required permission arrays. Fixed entries are
 * put first, some as concatenations of two groups, such as contacts plus call log for 2003. Then
 * every event from `EventRegistry.getAllEvents()` may add its own array.
 */
package com.fenvolia.taskerm.util

import android.content.Context
import com.fenvolia.taskerm.event.EventRegistry
import com.fenvolia.taskerm.util.PermissionRequester.Companion.accessibilityPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.callLogPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.contactsPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.notificationAccessPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.phoneStatePermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.putPermissionsForApis
import com.fenvolia.taskerm.util.PermissionRequester.Companion.smsPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.superuserPermissions

class EventHintLoader(private val context: Context) : (HashMap<Int, Array<String>>) -> Unit {
    override fun invoke(hints: HashMap<Int, Array<String>>) {
        hints.populateEventHints()
    }

    private fun HashMap<Int, Array<String>>.populateEventHints() {
        put(2003, contactsPermissions + callLogPermissions)
        put(6, contactsPermissions + phoneStatePermissions)

        putPermissionsForApis(arrayOf(2010, 2005), contactsPermissions)

        putPermissionsForApis(arrayOf(4, 2), phoneStatePermissions)

        putPermissionsForApis(arrayOf(8, 7), smsPermissions)

        put(2076, superuserPermissions)

        put(461, notificationAccessPermissions)
        put(2079, accessibilityPermissions)

        // This runs after the fixed entries, so an event that returns a non-null array from
        // `getPermissions(context)` replaces any fixed entry with the same `typeCode`. A `null`
        // result leaves the map unchanged for that code.
        EventRegistry.getAllEvents().values.forEach {
            val permissions = it.getPermissions(context)
            if (permissions != null) {
                put(
                    it.typeCode,
                    permissions
                )
            }
        }
    }
}
