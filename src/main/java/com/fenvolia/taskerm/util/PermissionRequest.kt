package com.fenvolia.taskerm.util

import android.content.Context

/**
 * Defaults: action is the requester's label, and description is the permission's label in lower
 * case.
 */
class PermissionRequest(
    context: Context,
    private val requester: PermissionReasonFactory,
    private val permission: String,
    val action: String = requester.label,
    val description: String = permission.getPermissionLabel(context).toLowerCase(),
)
