/*
 * When called, asks the activity for a single runtime permission using the requester's request
 * code, then returns `SuccessResult` at once. The user's grant or denial arrives later through the
 * activity's permission callback, not through this return value.
 */
package com.fenvolia.taskerm.util

import android.app.Activity
import io.reactivex.Single
import java.util.concurrent.Callable

class PermissionRequestCallable(
    private val permission: String,
    private val map: HashMap<String, Single<Result>>,
    private val requester: PermissionRequester,
    private val activity: Activity
) :
    Callable<SuccessResult> {
    override fun call(): SuccessResult {
        return requestPermission()
    }

    private fun requestPermission(): SuccessResult {
        activity.requestPermissions(
            arrayOf(permission),
            requester.requestCode
        )
        return SuccessResult()
    }
}
