/*
 * Builds a new map from special permission names to `Single`s that emit a `Result` saying whether
 * each permission is granted. Most checks go through `PermissionCheckRegistry`, which wraps them
 * in `Single.fromCallable`, so each check runs only when subscribed. The root and light entries
 * are `Single`s that already exist and are stored directly. Each check gets this builder so it can
 * reach `requester.context`.
 */
package com.fenvolia.taskerm.util

import io.reactivex.Single
import net.ixletro.android.taskerm.LightPermissionChecker
import net.ixletro.android.taskerm.StartupInit

class PermissionCheckMap(val requester: PermissionRequester) : () -> HashMap<String, Single<Result>> {
    override fun invoke(): HashMap<String, Single<Result>> {
        return buildPermissionChecks()
    }

    private fun buildPermissionChecks(): HashMap<String, Single<Result>> {
        val checks = HashMap<String, Single<Result>>()

        val register = PermissionCheckRegistry(checks)

        // The root check emits a `Boolean`, which `RootCheckMapper` turns into `SuccessResult` or
        // a no-root `MessageError`.
        checks["android.permission.ACCESS_SUPERUSER"] =
            StartupInit.checkRootWithDialog(requester.context).map(RootCheckMapper(this))

        checks["android.permission.SET_LIGHT"] = LightPermissionChecker.check(requester.context)

        register("android.permission.NOTIFICATION_ACCESS", NotificationAccessCheck(this))

        register("android.permission.ACCESS_NOTIFICATION_POLICY", PolicyAccessCheck(this))

        register("android.permission.BIND_DEVICE_ADMIN", DeviceAdminCheck(this))

        register("android.permission.DRAW_OVERLAYS", OverlayPermissionCheck(this))

        register("android.permission.PACKAGE_USAGE_STATS", UsageStatsCheck(this))

        register("android.permission.BIND_ACCESSIBILITY_SERVICE", AccessibilityCheck(this))

        // These are added after the fixed entries, so a min-API permission sharing a name with one
        // above would replace that check.
        PermissionRequester.minApisPermissions.keys.forEach {
            register(it, MinApiPermissionCheck(it, register, this))
        }

        return checks
    }
}
