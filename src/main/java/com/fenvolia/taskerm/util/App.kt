/*
 * Reads details of one installed package and presents them as Tasker output variables, each
 * annotated property becoming one variable under the "app" prefix. Every value except the launch
 * intent and component is computed once, when the object is built, from packageInfo and appInfo
 * inherited from AppBasic and from the package manager. The activity arrays are each built by
 * mapping the activity list in order, one entry per activity. The companion's find resolves either
 * a package name or a label fragment to an AppBasic, trying the exact package first.
 */
package com.fenvolia.taskerm.util

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.fenvolia.taskerm.inputoutput.TaskerOutputObject
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable
import net.ixletro.android.taskerm.R

@TaskerOutputObject(varPrefix = "app")
class App(
    context: Context,
    packageName: String
) : AppBasic(context, packageName) {
    /**
     * Null when packageInfo is null or carries no activity array; the activity properties below
     * then become null rather than empty arrays.
     */
    private fun getActivities(): Array<ActivityInfo>? = packageInfo?.activities
    private inline fun <reified T> Array<ActivityInfo>?.activityInfo(transform: (ActivityInfo) -> T) =
        this?.map(transform)?.toTypedArray()
    @get:TaskerOutputVariable(
        name = "enabled",
        labelResId = R.string.app_enabled,
        htmlLabelResId = R.string.app_enabled_html
    )
    /**
     * The safe call passes a nullable Boolean to booleanToString, so a missing appInfo still
     * reaches that conversion.
     */
    val enabled: String? = appInfo?.enabled.booleanToString()
    @get:TaskerOutputVariable(
        name = "version_code",
        labelResId = R.string.app_version_code,
        htmlLabelResId = R.string.app_version_code_html
    )
    val versionCode: String? = packageInfo?.versionCode?.toString()
    @get:TaskerOutputVariable(name = "version_label", labelResId = R.string.app_version_label, htmlLabelResId = R.string.app_version_label_html)
    val versionLabel = packageInfo?.versionName
    @get:TaskerOutputVariable(name = "install_time", labelResId = R.string.app_install_time, htmlLabelResId = R.string.app_install_time_html)
    val installTime = packageInfo?.run { firstInstallTime / 1000 }
    @get:TaskerOutputVariable(name = "update_time", labelResId = R.string.app_update_time, htmlLabelResId = R.string.app_update_time_html)
    val updateTime = packageInfo?.run { lastUpdateTime / 1000 }
    @get:TaskerOutputVariable(name = "installer_package", labelResId = R.string.app_installer_package, htmlLabelResId = R.string.app_installer_package_html)
    val installerPackage: String? = try {
        context.packageManager.getInstallerPackageName(packageName)
    } catch (e: Throwable) {
        null
    }
    @get:TaskerOutputVariable(
        name = "permissions",
        labelResId = R.string.app_permissions,
        htmlLabelResId = R.string.app_permissions_html
    )
    /**
     * mapNotNull keeps only entries for which removePrefixIfNotNull returns non-null; with no
     * packageInfo or no requested permissions the result is an empty array.
     */
    val permissions = packageInfo?.requestedPermissions?.mapNotNull {
        it.removePrefixIfNotNull("android.permission.")
    }?.toTypedArray() ?: arrayOf()
    @get:TaskerOutputVariable(
        name = "permissions_granted",
        labelResId = R.string.app_permissions_granted,
        htmlLabelResId = R.string.app_permissions_granted_html
    )
    /**
     * Each flag word is tested for REQUESTED_PERMISSION_GRANTED, in the order of
     * requestedPermissionsFlags; missing data gives an empty array.
     */
    val permissionsGranted: Array<String?> = packageInfo?.requestedPermissionsFlags?.map {
        (it hasFlag PackageInfo.REQUESTED_PERMISSION_GRANTED).booleanToString()
    }?.toTypedArray() ?: arrayOf()
    @get:TaskerOutputVariable(
        name = "min_sdk",
        labelResId = R.string.app_min_sdk,
        htmlLabelResId = R.string.app_min_sdk_html, minApi = 24
    )
    @field:TargetApi(24)
    val minSdk: String? = if (AndroidVersions.helper.isNougatOrLater())
        appInfo?.minSdkVersion.toString()
    else
        null
    @get:TaskerOutputVariable(
        name = "target_sdk",
        labelResId = R.string.app_target_sdk,
        htmlLabelResId = R.string.app_target_sdk_html
    )
    val targetSdk: String? = appInfo?.targetSdkVersion.toString()
    @get:TaskerOutputVariable(name = "apk", labelResId = R.string.app_apk, htmlLabelResId = R.string.app_apk_html)
    val apk = appInfo?.sourceDir

    @get:TaskerOutputVariable(name = "uid", labelResId = R.string.app_apk, htmlLabelResId = R.string.app_uid_html)
    val uid = appInfo?.uid

    @get:TaskerOutputVariable(name = "activity_classes", labelResId = R.string.app_activity_classes, htmlLabelResId = R.string.app_activity_classes_html)
    val activityClasses = getActivities()?.map {
        it.name
    }?.toTypedArray()

    @get:TaskerOutputVariable(name = "activity_labels", labelResId = R.string.app_activity_labels, htmlLabelResId = R.string.app_activity_labels_html)
    val activityLabels = getActivities()?.map {
        it.loadLabel(context.packageManager)
    }?.toTypedArray()

    @get:TaskerOutputVariable(name = "activity_enabled", labelResId = R.string.app_activity_enabled, htmlLabelResId = R.string.app_activity_enabled_html)
    val activityEnabled = getActivities()?.map {
        it.isEnabled.booleanToString()
    }?.toTypedArray()

    @get:TaskerOutputVariable(name = "activity_exported", labelResId = R.string.app_activity_exported, htmlLabelResId = R.string.app_activity_exported_html)
    val activityExported = getActivities()?.map {
        it.exported.booleanToString()
    }?.toTypedArray()

    /**
     * A getter, not a stored value: each access queries the package manager again and can return
     * null when the package has no launcher entry.
     */
    val launchIntent: Intent? get() = context.packageManager.getLaunchIntentForPackage(packageName)
    /**
     * Re-reads launchIntent on every access, so it reflects the current launch activity.
     */
    val launchComponent get() = launchIntent?.component

    companion object {
        @JvmStatic
        @TargetApi(24)
        fun get(context: Context, nameOrPackageName: String): AppBasic = find(context, nameOrPackageName)

        @TargetApi(24)
        fun find(context: Context, nameOrPackageName: String): AppBasic {
            val appPackage = AppBasic(context, nameOrPackageName)
            if (appPackage.isInstalled) return appPackage
            val searchName = nameOrPackageName.lowercase()
            val pm = context.packageManager
            // The uninstalled-packages flag changed name in API 24, so the matching constant is
            // picked per version.
            val flagsToSearch = if (AndroidVersions.helper.isNougatOrLater())
                PackageManager.GET_META_DATA or
                        PackageManager.MATCH_UNINSTALLED_PACKAGES
            else
                PackageManager.GET_META_DATA or
                        PackageManager.GET_UNINSTALLED_PACKAGES

            val installedApps = pm.getInstalledApplications(flagsToSearch)

            val application = installedApps.firstOrNull {
                pm.getApplicationLabel(it).toString().lowercase().contains(searchName)
            }
            return if (application != null) {
                AppBasic(context, application.packageName)
            } else {
                appPackage
            }
        }
    }
}
