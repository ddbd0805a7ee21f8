/*
 * Fills a caller-owned map with fixed code-to-permission entries that need no context and no
 * registry lookup. Where a code needs several groups, the arrays are joined with `plus`, for
 * example call log plus contacts for 107. Codes 160 and 170 share the location permissions through
 * `putPermissionsForApis`.
 */
package com.fenvolia.taskerm.util

import com.fenvolia.taskerm.util.PermissionRequester.Companion.bodySensorsPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.calendarPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.callLogPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.contactsAndPhonePermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.contactsPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.locationPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.mediaKeyPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.phoneAndCallLogPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.phoneStatePermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.putPermissionsForApis
import com.fenvolia.taskerm.util.PermissionRequester.Companion.smsPermissions

object StaticHintLoader : (HashMap<Int, Array<String>>) -> Unit {
    override fun invoke(hints: HashMap<Int, Array<String>>) {
        hints.populateStaticHints()
    }

    private fun HashMap<Int, Array<String>>.populateStaticHints() {
        put(107, callLogPermissions + contactsPermissions)
        put(5, calendarPermissions)
        put(147, smsPermissions)
        put(182, bodySensorsPermissions)
        put(40, contactsAndPhonePermissions + callLogPermissions)
        put(7, locationPermissions)
        put(145, phoneStatePermissions)
        put(110, phoneAndCallLogPermissions)

        putPermissionsForApis(
            arrayOf(160, 170),
            locationPermissions
        )

        // Code 105 is added only when `SdkLevel.isSupported()` returns true. Otherwise 105 is not
        // written at all, so it keeps whatever the map already held, or stays absent.
        if (SdkLevel.isSupported())
            put(105, mediaKeyPermissions)
    }
}
