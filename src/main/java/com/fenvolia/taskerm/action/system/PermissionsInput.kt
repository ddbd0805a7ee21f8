package com.fenvolia.taskerm.action.system

import com.fenvolia.taskerm.inputoutput.InputOutputArg
import com.fenvolia.taskerm.helper.settingactions.ActionInput

/**
 * Separates the permissions in the text of the action's permissions argument.
 */
val permissionsSeparator = ","

class PermissionsInput(@field:InputOutputArg(getIndex = 0) var permissionsString: String? = null) : ActionInput() {
    /**
     * With no string set, returns an empty array rather than null.
     */
    fun getPermissions() =
        permissionsString?.split(permissionsSeparator)?.toTypedArray() ?: arrayOf()
}
