package com.fenvolia.taskerm.util

import android.content.Context

/**
 * Defaults: action is the requester's label, and reason is the permission's label in lower case.
 */
class PermissionReason @JvmOverloads constructor(
    context: Context,
    private val requester: PermissionReasonFactory,
    private val permission: String,
    val action: String = requester.label,
    val reason: String = permission.getPermissionLabel(context).lowercase(),
)
