/*
 * Fills a caller-owned map from action type codes to the permission names those actions need, in
 * place and with no return value. Fixed entries go in first, and `putPermissionsForApis` is given
 * a list of codes with one permission array. Then every action in `allActions` may add its own
 * list from `getPermissions(context)`. Because `HashMap.put` overwrites, the last write for a code
 * wins, so the order of the steps decides which array a repeated code ends up with.
 */
package com.fenvolia.taskerm.util

import android.content.Context
import com.fenvolia.taskerm.action.allActions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.alarmPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.answerPhoneCallsPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.calendarPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.callLogPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.callPhonePermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.cameraPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.contactsPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.deviceAdminPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.locationPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.notificationPolicyPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.putPermissionsForApis
import com.fenvolia.taskerm.util.PermissionRequester.Companion.recordAudioPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.sendSmsPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.setLightPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.storagePermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.syncSettingsPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.volumeKeyPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.writeSecureSettingsPermissions
import com.fenvolia.taskerm.util.PermissionRequester.Companion.writeSettingsPermissions

class ActionHintLoader(private val context: Context) : (HashMap<Int, Array<String>>) -> Unit {
    override fun invoke(hints: HashMap<Int, Array<String>>) {
        hints.populateActionHints()
    }

    private fun HashMap<Int, Array<String>>.populateActionHints() {
        put(176, storagePermissions)

        putPermissionsForApis(arrayOf(731, 733), answerPhoneCallsPermissions)
        // `plus` concatenates the arrays, so code 910 maps to one array holding both the contacts
        // and the call log permissions.
        put(910, contactsPermissions + callLogPermissions)
        put(90, callPhonePermissions)
        put(567, calendarPermissions)
        put(341, syncSettingsPermissions)
        put(346, contactsPermissions)
        put(344, calendarPermissions)

        putPermissionsForApis(
            arrayOf(902, 332),
            locationPermissions
        )

        putPermissionsForApis(arrayOf(41, 42), sendSmsPermissions)

        putPermissionsForApis(
            arrayOf(
                410,
                400,
                404,
                405,
                406,
                408,
                409,
                420,
                422,
                187,
                699,
                116,
                118,
                775,
                112,
                428,
                434,
                429,
                435
            ),
            storagePermissions
        )

        // Codes 101 and 455 need storage as well as the camera or microphone permission, so each
        // gets a single concatenated array.
        put(101, cameraPermissions + storagePermissions)
        put(455, recordAudioPermissions + storagePermissions)

        putPermissionsForApis(arrayOf(566, 543), alarmPermissions)

        putPermissionsForApis(
            arrayOf(
                900,
                412,
                102,
                417,
                415,
                416,
                188,
                445,
                447,
                776,
                667,
                192,
                109
            ), storagePermissions
        )

        // Codes 175 and 999 appear here and again further down. Those later writes replace
        // whatever this call stores for them.
        putPermissionsForApis(
            arrayOf(175, 701, 703, 702, 915, 59, 124, 999),
            volumeKeyPermissions
        )
        // This comes after the volume-key list that also names 999, so `HashMap.put` leaves 999
        // with the light permissions rather than the volume-key ones.
        put(999, setLightPermissions)

        putPermissionsForApis(
            arrayOf(312, 304, 308, 313, 310),
            notificationPolicyPermissions
        )

        // Runs after the volume-key list, so anything that list stored for 175 is replaced by the
        // secure-settings permissions.
        putPermissionsForApis(arrayOf(175, 905), writeSecureSettingsPermissions)

        put(16, deviceAdminPermissions)

        put(457, writeSettingsPermissions)

        // This runs last, so an action's own list replaces any fixed entry with the same
        // `typeCode`. A `null` return means the action declares nothing, and the map is left
        // untouched for that code.
        allActions.values.forEach {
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
