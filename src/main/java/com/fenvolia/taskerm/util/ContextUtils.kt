/*
 * Collects Kotlin extension functions, exposed to Java under the ContextUtils name, that wrap
 * Context and Activity calls as short helpers: package and app lookups that return null instead of
 * throwing, system-service getters, activity launching, usage-stats queries, content-provider
 * reads, and preference reads and writes. Many helpers stand alone and read the system fresh on
 * each call. The usage-event helpers build on one another: the raw query feeds toEventList, whose
 * newest-first list feeds getLastForegroundPackage, getRecentActivity and getForegroundActivity.
 * The keyboard helpers share the file-level savedInputMethodId, so what getUserKeyboardSettings
 * returns depends on earlier calls. ServiceSchedulers holds the two worker threads that
 * getSchedulers hands out.
 */
@file:JvmName("ContextUtils")

package com.fenvolia.taskerm.util

import io.reactivex.Completable
import io.reactivex.Single
import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Service
import android.app.UiModeManager
import android.app.admin.DevicePolicyManager
import android.app.usage.UsageEvents
import android.content.ClipData
import android.content.ClipboardManager
import android.app.usage.UsageStatsManager
import android.companion.CompanionDeviceManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ComponentInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.LocationManager
import android.media.projection.MediaProjectionManager
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.nfc.NfcManager
import android.os.Build
import android.os.Vibrator
import android.provider.Settings
import android.text.format.DateUtils
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.fenvolia.taskerm.bitmap.BitmapUtils
import com.fenvolia.taskerm.dialog.getDialogMessageTag
import com.fenvolia.taskerm.dialog.showYesNoDialogWithStopReminding
import com.fenvolia.taskerm.genericaction.ActivityGenericAction
import com.fenvolia.taskerm.genericaction.GenericActionActivityGetActivity
import com.fenvolia.taskerm.helper.FeatureFlags
import com.fenvolia.taskerm.keyboard.InputMethodServiceTasker
import com.fenvolia.taskerm.preference.getBooleanPref
import com.fenvolia.taskerm.preference.getStringPref
import com.fenvolia.taskerm.preference.preferencesSettings
import com.fenvolia.taskerm.preference.preferencesState
import com.fenvolia.taskerm.preference.setPref
import com.fenvolia.taskerm.preference.statePreferences
import com.fenvolia.taskerm.rx.handleError
import com.fenvolia.taskerm.rx.runAndSubscribe
import com.fenvolia.taskerm.rx.runCompletableInBackground
import com.fenvolia.taskerm.rx.runOnMain
import com.fenvolia.taskerm.rx.callSingleInBackground
import com.fenvolia.taskerm.securesettings.InputMethodSettings
import com.fenvolia.taskerm.settings.TypedSetting
import io.reactivex.Scheduler
import java.io.File
import java.io.Serializable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import net.ixletro.android.taskerm.ActionInfoUtil
import net.ixletro.android.taskerm.MessageHelper
import net.ixletro.android.taskerm.ApiCompat
import net.ixletro.android.taskerm.AppUtil
import net.ixletro.android.taskerm.ArgumentHelp
import net.ixletro.android.taskerm.ConfigUtils
import net.ixletro.android.taskerm.DateFormatter
import net.ixletro.android.taskerm.HasArgsEdit
import net.ixletro.android.taskerm.IntentHandler
import net.ixletro.android.taskerm.Keys
import net.ixletro.android.taskerm.Kid
import net.ixletro.android.taskerm.Logger
import net.ixletro.android.taskerm.PackageUtil
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.Tasker
import net.ixletro.android.taskerm.TaskerText
import net.ixletro.android.taskerm.TaskerVariables
import net.ixletro.android.taskerm.UserVariable

/**
 * Passes a null fallback to getAppLabel, so when this app's own label can't be read the app_name
 * string resource is used instead of the bare package name.
 */
fun Context.getAppName() = getAppLabel(packageName, null)
    ?: R.string.app_name.getFormattedString(this)

/**
 * Catching Throwable turns NameNotFoundException, or any other failure inside the package manager,
 * into null, so callers only ever see an ApplicationInfo or null.
 */
@JvmName("getApplicationInfo")
fun Context.getApplicationInfoSafe(packageName: String?, flags: Int = 0) =
    packageName?.let { packageName ->
        try {
            packageManager?.getApplicationInfo(packageName, flags)
        } catch (e: Throwable) {
            null
        }
    }

/**
 * The fallback defaults to the package name, so an uninstalled package "com.x" yields "com.x"
 * rather than null; a null package name with the default fallback yields null.
 */
@JvmOverloads
@JvmName("getAppName")
fun Context.getAppLabel(packageName: String?, fallback: String? = packageName) =
    getApplicationInfoSafe(packageName)?.let { applicationInfo ->
        packageManager?.getApplicationLabel(applicationInfo)?.toString()
    } ?: fallback

/**
 * Mirrors getApplicationInfoSafe for PackageInfo: a null name, a missing package or any thrown
 * error gives null.
 */
@JvmName("getPackageInfo")
fun Context.getPackageInfoSafe(packageName: String?, flags: Int = 0) =
    packageName?.let { packageName ->
        try {
            packageManager?.getPackageInfo(packageName, flags)
        } catch (e: Throwable) {
            null
        }
    }

fun Context.isPackageInstalled(packageName: String) =
    PackageUtil.isPackageInstalled(packageManager, packageName)

/**
 * Gets the versionName from the packageInfo of the app whose package name is passed
 *
 * @param packageName The package name of an app to get its version name from
 * @return The version name
 */
@JvmName("getPackageVersion")
fun Context.getPackageVersionName(packageName: String?) =
    getPackageInfoSafe(packageName)?.versionName

/**
 * Reads the versionName of this app's own package through the same null-on-failure lookup.
 */
fun Context.getOwnVersionName(): String? =
    getPackageVersionName(packageName);

/**
 * Casts the application context, so it throws if the application object is not a TaskerApp.
 */
fun Context.getTaskerApp() = applicationContext as TaskerApp

fun Context.getTaskerAppVersionCode() = getTaskerApp().targetApi2

/**
 * Null when the package can't be found or has no applicationInfo, otherwise the targetSdkVersion
 * declared by that app.
 */
fun Context.getTargetSdkVersion(packageName: String?) =
    getPackageInfoSafe(packageName)?.applicationInfo?.targetSdkVersion

fun Context.getTargetSdkVersionOf(componentName: ComponentName?) =
    getTargetSdkVersion(componentName?.packageName)

/**
 * Builds a VIEW intent for an https URL, lets applyResolveAction work on it, and returns whatever
 * component ends up set on the intent, or null when none is.
 */
fun Context.getBrowserComponent(): ComponentName? =
    Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example"))
        .applyResolveAction(this)
        ?.component

/**
 * Gets the app's SharedPreferences.
 *
 * @return The preferences
 */
fun Context.getPreferences() = AppUtil.getDsclPrefs(this)

/**
 * Reads a saved Long from the app's preferences, or -1 if it isn't set.
 */
fun Context.getSettingLong(): Long {
    // -1 is returned when Keys.S.idtKey has never been stored, so callers can tell an unset value
    // from any stored one as long as -1 is never saved.
    return getPreferences().getLong(Keys.S.idtKey, -1)
}

/**
 * Gets whether this device is in kid mode.
 *
 * @return `true` if Kid mode enabled, otherwise `false`
 */
@get:JvmName("isErrorReportingDisabled")
val Context.isKidMode: Boolean
    get() = Kid.isKidMode(this)

/**
 * Finds if any features specified is supported somewhere in the system.
 *
 * @param features features to check for support
 * @return true if at least one feature is supported
 */
fun Context.hasAnySystemFeature(vararg features: String): Boolean =
    packageManager?.let { packageManager ->
        features.any { feature -> packageManager.hasSystemFeature(feature) }
    } ?: false

fun Context.isTablet(): Boolean {
    return ApiCompat.Overlays.canDrawOverlays(this);
}

/**
 * Checks to see if we have the WRITE_SECURE_SETTINGS permission.
 * @return True if so, otherwise false
 */
fun Context.hasWriteSecureSettings(): Boolean = hasPermission(Manifest.permission.WRITE_SECURE_SETTINGS)

/** Rebuilds which actions are available, after a root or permission check has changed what the device allows. */
fun Context.refresh() = ActionInfoUtil.init(this, true)


/**
 * Reads the secure setting whose name InputMethodSettings.getDefaultInputMethod gives; the value
 * is a flattened component string of the active keyboard, or null.
 */
fun Context.getCurrentKeyboardId() = Settings.Secure.getString(contentResolver, InputMethodSettings.getDefaultInputMethod())

/**
 * Does nothing for a null id, and does nothing without WRITE_SECURE_SETTINGS, because
 * Settings.Secure.putString needs that permission; the info line is logged only once both checks
 * pass.
 */
fun Context.setCurrentKeyboard(id: String?) {
    id ?: return
    if (!hasWriteSecureSettings()) return
    Logger.logInfo("ClipboardGetter", "Set keyboard to $id")
    Settings.Secure.putString(contentResolver, InputMethodSettings.getDefaultInputMethod(), id)
}

/**
 * Shared by every call to getUserKeyboardSettings, so it keeps the last non-Tasker keyboard id
 * seen for the life of the process.
 */
private var savedInputMethodId: String? = null
/**
 * Returns the chosen id even when setCurrentKeyboard ignored it for lack of
 * WRITE_SECURE_SETTINGS, so the caller cannot tell whether the keyboard really changed.
 */
fun Context.restoreCurrentKeyboard(packageName: String?): String? {
    // The id comes from getUserKeyboardSettings, so it may be the remembered keyboard rather than
    // the one passed in.
    val nonVoice = getUserKeyboardSettings(packageName)
    setCurrentKeyboard(nonVoice)
    return nonVoice
}

/**
 * Remembers any passed id that is not Tasker's own keyboard and prefers the remembered one.
 * Example: a call with "com.x/.Ime" stores and returns it; a later call with Tasker's keyboard id
 * still returns "com.x/.Ime". If nothing has been stored yet, it picks the first enabled keyboard
 * that is not Tasker's and whose class name has no "voice" in it, ignoring case, and last of all
 * returns the passed id unchanged.
 */
fun Context.getUserKeyboardSettings(packageName: String?): String? {
    val taskerIms = ComponentName(this, InputMethodServiceTasker::class.java)

    if (packageName != taskerIms.flattenToString()) savedInputMethodId = packageName

    return savedInputMethodId ?: getInputMethodManager()
            ?.enabledInputMethodList
            ?.firstOrNull {
                it.component != taskerIms && !it.component.className.lowercase()
                        .contains("voice")
            }?.component?.flattenToString()
        ?: packageName
}

/**
 * Checks to see if the device supports biometric (fingerprint, iris or face) authentication.
 * @return True if so, otherwise false
 */
@TargetApi(Build.VERSION_CODES.M)
@JvmName("supportsBiometrics")
fun Context.hasFingerprintSupport(): Boolean =
    AndroidVersions.isMarshmallowOrLater() && hasAnySystemFeature(
        "android.hardware.fingerprint",
        "android.hardware.biometrics.iris",
        "android.hardware.biometrics.face"
    )

/*
     * Returns the WindowManager of the specified context
     *
     * @return The window manager of the specified context
     */
fun Context?.getWindowManager() = this?.getSystemService(Context.WINDOW_SERVICE) as WindowManager?

/**
 * Returns the InputMethodManager of the specified context
 *
 * @return The input method manager object
 */
fun Context?.getInputMethodManager() = this?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?

fun Context?.getTelecomManager() = this?.getSystemService(Context.TELECOM_SERVICE) as TelecomManager?

fun Context?.getWifiManager() = this?.getSystemService(Context.WIFI_SERVICE) as WifiManager?

val Context?.isWifiEnabled get() = this.getWifiManager()?.wifiState == WifiManager.WIFI_STATE_ENABLED

fun Context?.setWifiEnabled(enabled: Boolean) {
    this.getWifiManager()?.setWifiEnabled(enabled)
}

fun Context?.getVibrator() = this?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

/**
 * Checks whether the app holds the given permission
 *
 * @param permission The permission to check
 * @return Whether or not permission is granted
 */
@TargetApi(Build.VERSION_CODES.M)
fun Context.hasPermission(permission: String): Boolean {
    // Short-circuits in order: before Marshmallow, or when ContextPermissions.isBeforeMarshmallow
    // says so, the permission counts as granted without a check; only after that is
    // checkSelfPermission called.
    return AndroidVersions.isBeforeMarshmallow() ||
            ContextPermissions.isBeforeMarshmallow(this) ||
            checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * Prefixes the subject with "[Tasker] "; when no app can handle the email intent, an error is
 * shown through AppUtil instead of the exception propagating.
 */
@JvmOverloads
fun Context.sendEmail(title: String, text: String, files: Array<File>? = null) = try {
    startActivity(createEmailWithFiles(this, "[Tasker] $title", text, files))
} catch (e: ActivityNotFoundException) {
    AppUtil.showError(this, "No email app found")
}

/**
 * With handleErrors true any failure while building or starting the intent goes to handleError;
 * with false it is rethrown to the caller.
 */
@JvmOverloads
fun Context.openUrl(
    url: String,
    newTask: Boolean = false,
    handleErrors: Boolean = true,
    setAppId: Boolean = false
) {
    try {
        Intent().apply {
            applyViewUrl(this@openUrl, url, newTask)
            // Puts this app's package name under the browser application-id extra, as
            // openPlayTestingPage asks for.
            if (setAppId) putExtra("com.android.browser.application_id", packageName)
        }.runAsTask(this)
    } catch (e: Throwable) {
        if (!handleErrors) throw e
        handleError(e)
    }
}

/**
 * Opens the testing page in a new task and tags it with this app's id; openPlayStorePage uses the
 * defaults, so it opens without a new task and without the extra.
 */
fun Context.openPlayTestingPage(packageName: String) =
    openUrl("https://play.google.com/apps/testing/$packageName", true, setAppId = true)

fun Context.openPlayStorePage(packageName: String) =
    openUrl("https://play.google.com/store/apps/details?id=$packageName")

fun Context.openOwnTestingPage() = openPlayTestingPage(packageName)

fun Context.openOwnPlayStorePage() = openPlayStorePage(packageName)

fun Context.sendEmailFromArgs(args: ShareText) {
    startActivity(createShareIntent(this, args))
}

/**
 * trimMargin strips everything up to and including each leading "|", so the indented lines become
 * a flat report of package, version, installer and device build fields.
 */
fun Context.getDebugInfo(): String = """
    |$packageName version ${getOwnVersionName()}; flavor: market; Source "${getInstallerPackageName()}"; BuildTime ${1589519076881L.formatAsDate()}
    |
    |
    |OS Buid ${Build.DISPLAY}
    |OS Code ${Build.VERSION.SDK_INT}
    |OS Target ${getTaskerAppVersionCode()}
    |Device ${android.os.Build.MODEL}
    |Manufacturer ${android.os.Build.MANUFACTURER}
    |Product ${android.os.Build.PRODUCT}
    """.trimMargin()

fun Context.saveValidatedDate(date: Long?) {
    setPref(Keys.S.VALIDATED_DATE_GOOGLE_PLAY, date, statePreferences)
}

/**
 * isValidatedFlagSet and setValidatedFlag read and write the same "gdf" key in preferencesState,
 * and a missing key reads as false.
 */
fun Context.isValidatedFlagSet(): Boolean {
    return getBooleanPref("gdf", false, preferencesState)
}

fun Context.setValidatedFlag(value: Boolean) {
    setPref("gdf", value, preferencesState)
}

fun Context.getLicenseKey(): String? {
    return getStringPref("lkc", null, preferencesState)
}

fun Context.setLicenseKey(value: String?) {
    setPref("lkc", value, preferencesState)
}

fun Context.setLicenseAd(value: String?) {
    setPref("lkad", value, preferencesState)
}

fun Context.handlesText(text: String): Boolean {
    return TaskerText.matches(this, text, TaskerText.MatchMode.None)
}

@get:TargetApi(Build.VERSION_CODES.N)
val Context?.currentLocale: Locale
    get() {
        // Falls back step by step: the first locale of the app's resource configuration on Nougat
        // and later, else the default DISPLAY locale there, else Locale.getDefault() before Nougat
        // or after any exception, and finally en-us if the chosen value is null.
        val locale: Locale? = try {
            if (AndroidVersions.isNougatOrLater()) {
                this
                    ?.applicationContext
                    ?.resources
                    ?.configuration
                    ?.locales
                    ?.get(0)
                    ?.also {
                        Logger.logInfo("LOCALE", "Using from resources nougat")
                    } ?: run {
                    Logger.logInfo("LOCALE", "Using default nougat")
                    Locale.getDefault(Locale.Category.DISPLAY)
                }
            } else {
                Logger.logInfo("LOCALE", "Using default pre-nougat")
                Locale.getDefault()
            }
        } catch (e: Exception) {
            Logger.logInfo("LOCALE", "Using default pre-nougat with error: ${ThrowableUtils.getStackTraceString(e)}")
            Locale.getDefault()
        }
        return locale ?: run {
            Logger.logInfo("LOCALE", "Using default en-us")
            Locale("en", "us")
        }
    }

/**
 * Gets the name of the current day of the week
 *
 * @return The day name, in the current locale on Nougat and later
 */
@TargetApi(Build.VERSION_CODES.N)
fun Context?.getDayOfWeekName(): String {
    // "EEEE" is the full weekday name pattern, for example "Monday"; only from Nougat on is
    // currentLocale passed in, while older versions reuse the default date instance with its
    // pattern swapped.
    val dateFormat: SimpleDateFormat = if (AndroidVersions.isNougatOrLater()) {
        SimpleDateFormat("EEEE", currentLocale)
    } else {
        (SimpleDateFormat.getDateInstance() as SimpleDateFormat).apply { applyPattern("EEEE") }
    }
    return dateFormat.format(Date(System.currentTimeMillis()))
}

fun Context?.formatDate(calendar: Calendar): String {
    // Prefers the app's systemLocale and uses currentLocale when the context or that locale is
    // null.
    val locale = this?.getTaskerApp()?.systemLocale ?: currentLocale
    // If no formatter is available, or it gives null, the result comes from
    // DateFormatter.formatDate instead.
    val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale) ?: run {
        Logger.logInfo("DATE", "New Date Format: using basic format")
        return DateFormatter.formatDate(calendar)
    }
    val formatted = dateFormat.format(Date(calendar.timeInMillis)) ?: run {
        Logger.logInfo(
            "DATE",
            "New Date Format: using basic format because of string"
        )
        return DateFormatter.formatDate(calendar)
    }
    // File.separator is "/" on Android, so a short date such as "5/15/20" comes back as "5-15-20",
    // which can also sit in a file name.
    return formatted.replace(File.separator, "-")
}

fun Context.getDatePatternChars() = android.text.format.DateFormat
    .getBestDateTimePattern(getTaskerApp().systemLocale, "dMy")
    .split("[^dMy]".toRegex())
    .map { it[0] }
    .let { if (it.anyNonNull) null else it.distinct().toCharArray() }

/**
 * Null for a null context; otherwise the clipboard manager held by TaskerApp rather than a fresh
 * system-service lookup.
 */
fun Context?.getClipboardManager() = this?.let { getTaskerApp().clipboardManager2 }

fun Context?.getClipboardText(): String? {
    if (this == null) return null
    return try {
        var clipboardText: String? = null
        val primaryClip = TaskerText.getClipboard(this)?.primaryClip
        if ((primaryClip?.itemCount ?: 0) > 0) {
            clipboardText = tryOrNull {
                primaryClip?.getItemAt(0)?.coerceToText(this)?.toString()
            }
        }
        if (clipboardText == null && !ScreenState(this).isUnlocked) {
            clipboardText = getLicenseKey()
        } else {
            setLicenseKey(clipboardText)
        }
        clipboardText
    } catch (e: Throwable) {
        Logger.logErrorException("Clipboard", "Can't get clipboard", e)
        null
    }
}

fun Context.getCompanionDeviceManager() =
    getSystemService(Context.COMPANION_DEVICE_SERVICE) as CompanionDeviceManager?

/**
 * Gets the address of the bluetooth device used as a companion device
 *
 * @return The address of the bluetooth device used as a companion device
 */
@TargetApi(Build.VERSION_CODES.O)
@JvmName("getAssociatedDevice")
fun Context.getCompanionDeviceAddress(): String? {
    if (AndroidVersions.isBeforeOreo()) return null
    if (!isCompanionSupported()) return null
    return getCompanionDeviceManager()?.associations?.get(0)
}

fun Context.getDefaultStatusBarIcon() = getTaskerApp().defaultStatusBarIcon2

fun Context.getDevicePolicyManager() =
    getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager?

fun Context.getMediaProjectionManager() =
    getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager?

/**
 * Gets the NFC manager
 *
 * @return The NFC manager, or null if it can't be obtained
 */
fun Context.getNfcManager() = try {
    getSystemService(Context.NFC_SERVICE) as NfcManager
} catch (e: Exception) {
    null
}


/**
 * Gets the UI mode manager.
 *
 * @return The UI mode manager, or null if it can't be obtained
 */
fun Context.getUiModeManager() = try {
    getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
} catch (e: Exception) {
    null
}

/**
 * NEW_TASK is added because this intent may be started from a non-Activity context such as a
 * service or receiver.
 */
fun Context.getLauncherIntent() =
    Intent(this, Tasker::class.java).apply {
        action = Intent.ACTION_MAIN
        addCategory(Intent.CATEGORY_LAUNCHER)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

fun Context.launchMainActivity() = startActivity(getLauncherIntent())

fun Context.openHelpPage() {
    try {
        startActivity(PackageUtil.getHelpIntent())
    } catch (e: Throwable) {
        handleError(e)
    }
}

fun Context.launchAppComponent(packageName: String, activityToLaunch: String?) {
    try {
        // Starts from the package's own launch intent, clears the package and the launcher
        // category so only the component picks the target, and swaps in activityToLaunch as the
        // class when one is given.
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)?.apply {
            `package` = null
            removeCategory(Intent.CATEGORY_LAUNCHER)
            flags = 0x10200000
            activityToLaunch?.let { activityToLaunch ->
                component = ComponentName(packageName, activityToLaunch)
            }
        }
        startActivity(launchIntent)
    } catch (e: Throwable) {
        handleError(e)
    }
}

/**
 * A null class means the own package's default launch activity is started.
 */
@JvmName("startActivity")
fun <T : Activity> Context.startOwnActivity(clss: Class<T>?) =
    launchAppComponent(packageName, clss?.name)

fun Context.getInstallerPackageName() = packageManager.getInstallerPackageName(packageName)

/**
 * True only when the recorded installer is the Play Store package "com.android.vending";
 * sideloaded installs give another value or null.
 */
@JvmName("isLicensedApp")
fun Context.isInstalledFromPlayStore() = getInstallerPackageName() == "com.android.vending"

/**
 * Returns the TaskerPrefsKt.isSadEnabled value unchanged, and logs under the dialog tag only when
 * it is true.
 */
fun Context.isAuthDialogShown(): Boolean {
    val isShown = TaskerPrefsKt.isSadEnabled(this)
    if (isShown) {
        Logger.logInfo(getDialogMessageTag(), "Showing auth dialog, so ignoring app")
    }
    return isShown
}

/**
 * Gets an app's activity icon
 *
 * @param args Which icon to get and how to size it
 * @return The icon, or null if it can't be loaded
 */
@JvmName("loadIcon")
fun Context.loadIconForPackage(args: IconRequest): Bitmap? {
    // Wraps the package manager and request in ResolvedParams, which supplies the package, label,
    // tag and resource ids that loadIcon reads.
    val packageManager = this.packageManager
    return loadIcon(ResolvedParams(packageManager, args))
}

/**
 * Drawables with no intrinsic size report -1, and zero is also rejected; in both cases the size
 * becomes 48dp in pixels, so createBitmap never gets a size of zero or less.
 */
private fun Int?.sizeOrDefault(context: Context) =
    if (this != null && this > 0) this else DimensionUtils.dpToPixelsInt(context, 48)

private fun Context.loadIcon(params: ResolvedParams): Bitmap? {
    val icon = try {
        // The label is used as the activity class name of the component whose icon is loaded; a
        // missing component gives null, and an OutOfMemoryError while loading is logged and also
        // gives null.
        packageManager.getActivityIcon(ComponentName(params.packageName, params.label))
    } catch (e: PackageManager.NameNotFoundException) {
        return null
    } catch (e: OutOfMemoryError) {
        Logger.logWarning(params.tag, "getIcon: $params.packageName: out of memory")
        return null
    }
    val width = icon.intrinsicWidth.sizeOrDefault(this)
    val height = icon.intrinsicHeight.sizeOrDefault(this)
    var bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    val canvas = Canvas(bitmap)
    // The drawable is stretched over the whole canvas, so the bitmap holds the icon at the size
    // chosen above.
    icon.setBounds(0, 0, canvas.width, canvas.height)
    icon.draw(canvas)

    val iconResId = params.iconResId
    val titleResId = params.titleResId
    // Scaling through BitmapUtils.scaleToFit happens only when both resource ids are present;
    // otherwise the unscaled bitmap is returned.
    if (iconResId != null && titleResId != null) {
        bitmap = BitmapUtils.scaleToFit(bitmap, iconResId, titleResId)
    }
    return bitmap
}

/**
 * Determines whether or not the package is launchable: if it has a main class
 *
 * @param packageName The name of the package being checked
 * @return Whether or not the package is launchable
 */
fun Context.canLaunchPackage(packageName: String) = try {
    // True exactly when getLaunchActivityClass returns without throwing, which needs a launch
    // intent with a component for the package.
    getLaunchActivityClass(packageName)
    true
} catch (e: Exception) {
    false
}

/**
 * Gets the name of the activity that holds a launcher category
 *
 * @param packageName The name of the package being checked
 * @return The name of the activity that holds the launcher category
 */
fun Context.getLaunchActivityClass(packageName: String) =
    packageManager.getLaunchActivityClassName(packageName)

fun Context.launchApp(packageName: String?) =
    requireNotNull(packageName) { "Launching app: package name can't be null" }.let {
        packageManager.getLaunchIntentForPackage(it)
            ?: throw RuntimeException("App doesn't have a launch component")
    }.apply {
        // Clearing the package leaves the launch intent's component as the only thing that picks
        // the activity.
        `package` = null
    }.run {
        startActivity(this)
    }

/**
 * Throws instead of returning null, which is what canLaunchPackage depends on to report false.
 */
fun PackageManager.getLaunchActivityClassName(packageName: String) =
    getLaunchIntentForPackage(packageName)
        ?.component
        ?.className
        ?: throw RuntimeException("Can't get $packageName launch intent: no launch intent")

/**
 * Resolves the HOME intent with MATCH_DEFAULT_ONLY; a missing resolution, package name or class
 * name makes the whole function return null.
 */
fun Context.getHomeActivity(): ComponentName? = Intent(Intent.ACTION_MAIN).run {
    addCategory(Intent.CATEGORY_HOME)
    packageManager.resolveActivity(
        this,
        PackageManager.MATCH_DEFAULT_ONLY
    )?.activityInfo?.let {
        ComponentName(
            it.packageName ?: return null,
            it.name ?: return null
        )
    }
}

@JvmName("startActivity")
fun Context.startActivityWithOptions(options: IntentBuilder) {
    val intent = options.intent
    // A context that is not an Activity has no task to join, so Android needs NEW_TASK to start an
    // activity from it.
    if (!Activity::class.java.isAssignableFrom(javaClass))
        options.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // Reads isNewTask after the line above, so a flag added there can affect it; activities that
    // are not in a new task are kept out of history and recents.
    if (!options.isNewTask)
        options.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
    // Flags are gathered on options first and copied to the intent only here, so flags set on the
    // intent earlier are kept, and the action is replaced only when options gives a non-empty one.
    val flags = options.flags
    if (flags != 0) {
        intent.addFlags(flags)
    }
    val action = options.action
    if (action.isNotNullOrEmpty()) {
        intent.action = action
    }
    startActivity(intent)
}

/**
 * Enables or disables an activity
 *
 * @param clss The activity to enable or disable
 * @param enable Whether to enable it
 */
fun <T : Activity> Context.enableActivity(clss: Class<T>, enable: Boolean): Completable =
    setComponentEnabled(clss, enable)

/**
 * enableActivity and enableService both pass through to setComponentEnabled; the generic bounds
 * only limit which classes callers can pass.
 */
@JvmName("setServiceEnabled")
fun <T : Service> Context.enableService(clss: Class<T>, enable: Boolean): Completable =
    setComponentEnabled(clss, enable)

/**
 * The change runs inside runCompletableInBackground, and DONT_KILL_APP keeps this app's process
 * running when one of its own components is enabled or disabled.
 */
private fun Context.setComponentEnabled(clss: Class<*>, enable: Boolean): Completable = runCompletableInBackground {
    val status =
        if (enable) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
    Logger.logInfo("MyPM", "Changed component enabled status to $enable:$status")
    packageManager.setComponentEnabledSetting(
        ComponentName(this, clss),
        status,
        PackageManager.DONT_KILL_APP
    )
}

fun Context.getUsageStatsManager() =
    getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?

fun Context.getAlarmManager() = getSystemService(Context.ALARM_SERVICE) as AlarmManager?

val Context.sensorManager get() = getSystemService(Context.SENSOR_SERVICE) as SensorManager?

val Context.sensors get() = sensorManager?.getSensorList(Sensor.TYPE_ALL)

/**
 * Null when the location service can't be obtained; isGpsEnabled and isNetworkLocationEnabled then
 * report false.
 */
fun Context.getLocationManager() = getSystemService(Context.LOCATION_SERVICE) as LocationManager?

val Context.isLocationEnabled get() = isGpsEnabled() || isNetworkLocationEnabled()

fun Context.isGpsEnabled() = getLocationManager()?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false

fun Context.isNetworkLocationEnabled() = getLocationManager()?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ?: false

/**
 * The window starts one millisecond earlier than asked: with millisBackToLook 1000 and a current
 * time of 10000, events are queried from 8999 to 10000. A missing manager or an exception gives
 * null, which toEventList turns into an empty list.
 */
fun Context.queryUsageEvents(millisBackToLook: Long) =
    getUsageStatsManager()
        ?.run {
            val time: Long = System.currentTimeMillis()
            val start = time - (millisBackToLook + 1)
            try {
                queryEvents(start, time)
            } catch (e: Exception) {
                null
            }
        }

/**
 * Same null handling as queryUsageEvents, but with the caller's own start and end times.
 */
fun Context.queryUsageEventsBetween(start: Long, end: Long) =
    getUsageStatsManager()
        ?.run {
            try {
                queryEvents(start, end)
            } catch (e: Exception) {
                null
            }
        }

/**
 * The default limit of 1 keeps only the newest event of each package; pass null to keep all of
 * them.
 */
@JvmOverloads
@JvmName("getRecentUsageEvents")
fun Context.getUsageEvents(
    millisBackToLook: Long,
    limit: Int? = 1
) = queryUsageEvents(millisBackToLook).toEventList(limit)

@JvmOverloads
fun Context.getUsageEventsBetween(
    start: Long,
    end: Long,
    limit: Int? = 1
) = queryUsageEventsBetween(start, end).toEventList(limit)

/**
 * Only foreground and background moves are kept, newest first, with no limit per package. Walking
 * that list, each background event is recorded, and the first foreground event whose class has no
 * recorded background event gives the answer; if none qualifies the result is null.
 */
fun Context.getLastForegroundPackage(millisBackToLook: Long): String? {
    val events = getUsageEvents(millisBackToLook, null)
        .filter { it.isMoveToForeground || it.isMoveToBackground }
        .toList()
    // A foreground event only counts if its class had no background event earlier in the list
    val movedToBackground = arrayListOf<UsageEvents.Event>()
    for (event in events) {
        if (event.isMoveToBackground) {
            movedToBackground.add(event)
            continue
        }
        if (movedToBackground.firstOrNull { it.className == event.className } == null) {
            return event.packageName
        }
    }
    return null
}

/**
 * Looks back 1800000 ms, which is 30 minutes, and takes the component of the newest event across
 * all packages, or null when there are no events or the newest has no class name.
 */
@JvmName("getLastAppComponent")
fun Context.getRecentActivity() =
    getUsageEvents(1800000L)
        .firstOrNull()
        ?.componentName

/**
 * Uses one newest event per package from the last 3600000 ms, which is an hour.
 */
@JvmName("getForegroundComponent")
fun Context.getForegroundActivity(): ComponentName? {
    val events = getUsageEvents(3600000L).toList()
    val firstEvent = events.firstOrNull() ?: return null
    // The package of the newest event of all is left out of the search.
    val packageWeWantToExclude = firstEvent.packageName ?: return null
    val homePackage = getHomeActivity()?.packageName
    // Picks the newest remaining event whose class is neither IntentHandler nor
    // ActivitySecondaryApp, whose package is neither the excluded one nor the home app, and whose
    // package has a launch activity.
    return events.firstOrNull {
        val packageName = it.packageName
        !it
            .className
            .containsAny(
                IntentHandler::class.java.name,
                ActivitySecondaryApp::class.java.name
            ) &&
            packageName != packageWeWantToExclude &&
            packageName != homePackage &&
            canLaunchPackage(packageName)
    }?.componentName
}

/**
 * Both derive from getForegroundActivity; the label falls back to the package name, or is null
 * when no foreground package is found.
 */
fun Context.getForegroundPackage() = getForegroundActivity()?.packageName
fun Context.getForegroundAppLabel() = getAppLabel(getForegroundPackage())

fun Context.getUserGuideLanguage(): String = ConfigUtils.getSavedLanguage(statePreferences)

/**
 * The language part comes from the saved language in statePreferences, so the link follows the
 * user's chosen guide language.
 */
fun Context.getUserGuideUrl(document: String) =
    "https://docs.example/userguide/${getUserGuideLanguage()}/$document"

/**
 * Chains the help key of the argument type with the spec file name of the action at argIndex to
 * pick the guide page, then builds its URL.
 */
fun Context.getHelpUrl(type: ArgumentHelp.Type, argIndex: Int): String {
    val helpKey = type.helpKey
    val actionSpec = ActionInfoUtil.getSpec(argIndex)
    val document = HasArgsEdit.getHelpDocument(helpKey, actionSpec.fileName)
    return getUserGuideUrl(document)
}

/**
 * Blocks on each step in turn: it asks GenericActionActivityGetActivity for an activity, runs
 * block with it, and always finishes the activity and waits for it to be destroyed afterwards,
 * even when block throws.
 */
fun <T> Context.runWithActivity(block: (Activity) -> Single<T>): Single<T> = callSingleInBackground {
    val id = UUID.randomUUID().toString()
    // The random id tells this request apart from others. The blocking blockingGet() calls are acceptable
    // because the whole body runs inside callSingleInBackground.
    val result = GenericActionActivityGetActivity(id).run(this).blockingGet() as Result
    // Only a successful GenericResult whose payload is an ActivityGenericAction is used; any other
    // outcome ends in a RuntimeException, which becomes the Single's error.
    val action = (if (result.isSuccess && result is GenericResult<*, *> && result.payload != null && result.payload is ActivityGenericAction) {
        result.payload
    } else {
        null
    }) as ActivityGenericAction? ?: throw RuntimeException("Couldn't get activity")
    try {
        block(action).blockingGet()
    } finally {
        action.finishAndAwaitDestroy().blockingAwait()
    }
}

/**
 * Any exception from unregisterReceiver is dropped, so unregistering a receiver that was never
 * registered, or already removed, does not throw.
 */
fun Context.unregisterReceiverSafe(receiver: BroadcastReceiver) {
    try {
        unregisterReceiver(receiver)
    } catch (e: Exception) {
    }
}

/**
 * Null for a null context or when the service can't be obtained.
 */
val Context?.connectivityManager get() =
    this?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

fun Context?.isNetworkConnected() =
    connectivityManager?.let { connectivityManager ->
        ApiCompat.Connectivity.getMobileDataEnabled(connectivityManager)
    }

fun Context?.getTelephonyManager() =
    this?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

fun Context?.getActivityManager() =
    this?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?

fun Context.getUserVariablesMap() =
    TaskerVariables
        .getStoredNames(this, false, true)
        .mapIndexed { index, name -> index to UserVariable(this, name) }
        .toMap(hashMapOf())

/**
 * Each stored setting is keyed by its position in the map from preferencesSettings.all, starting
 * at 0; an absent map gives an empty HashMap.
 */
fun Context.getSettingsMap() =
    preferencesSettings.all?.toList()?.mapIndexed { index, entry ->
        index to TypedSetting(this, entry.first, entry.second)
    }?.toMap(hashMapOf()) ?: hashMapOf()

/**
 * Returns whether or not Google Play Services are installed on the device
 *
 * @return Whether or not Google Play Services are installed on the device
 */
@JvmName("isPlayServicesAvailable")
fun Context.isGooglePlayServicesAvailable(): Boolean =
    (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)


/**
 * Returns whether the device is a Samsung device
 *
 * @return Whether or not the device is a Samsung device
 */
@JvmName("isSamsung")
fun Context.isSamsungDevice() = Build.MANUFACTURER == "samsung"

/**
 * Only the night bits of uiMode are compared, so the other UI-mode bits don't matter; with no
 * resources or configuration the result is false.
 */
@JvmName("isNightModeActive")
fun Context.isDarkMode() =
    resources?.configuration?.let {
        (it.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    } ?: false

/**
 * Requests signatures and metadata, so each returned ActivityInfo carries its meta-data bundle.
 */
private fun Context.getActivityQueryFunction(): (Intent) -> List<ResolveInfo> = { intent: Intent ->
    packageManager.queryIntentActivities(
        intent, PackageManager.GET_SIGNATURES or PackageManager.GET_META_DATA
    )
}

/**
 * The mapper and the query above are shared by getActivityInfos and getActivityInfosForUri so the
 * two lookups match.
 */
private fun Context.getActivityInfoMapper(): (ResolveInfo) -> ActivityInfo = { it.activityInfo }

/**
 * Finds services that handle an intent with just this action, with signatures and metadata,
 * returning their ServiceInfo objects.
 */
@JvmName("queryServices")
fun Context.getServiceInfos(action: String): List<ServiceInfo> = queryComponents(
    action,
    { intent ->
        packageManager.queryIntentServices(
            intent, PackageManager.GET_SIGNATURES or PackageManager.GET_META_DATA
        )
    },
    { it.serviceInfo }
)

@JvmName("queryActivities")
fun Context.getActivityInfos(action: String) = queryComponents(
    action,
    getActivityQueryFunction(),
    getActivityInfoMapper()
)

/**
 * Unlike getActivityInfos, this matches activities that can view the given data URI, through
 * applyViewAction.
 */
@JvmName("getActivityInfos")
fun Context.getActivityInfosForUri(dataUri: Uri) = queryComponentsForUri(
    dataUri,
    getActivityQueryFunction(),
    getActivityInfoMapper()
)

/**
 * Builds an intent through applyViewAction for the URI, runs the query, and maps each ResolveInfo
 * to its component info in the order the query returns them.
 */
private fun <T : ComponentInfo> Context.queryComponentsForUri(
    dataUri: Uri,
    query: (intent: Intent) -> List<ResolveInfo>,
    map: (ResolveInfo) -> T
): List<T> = packageManager.let {
    Intent().apply {
        applyViewAction(this@queryComponentsForUri, dataUri)
    }.let { intent ->
        query(intent).map { map(it) }
    }
}

/**
 * Builds an intent that holds only the action, so any app declaring that action matches, then maps
 * the results as above.
 */
private fun <T : ComponentInfo> Context.queryComponents(
    action: String,
    query: (intent: Intent) -> List<ResolveInfo>,
    map: (ResolveInfo) -> T
): List<T> = packageManager.let {
    Intent().apply {
        this.action = action
    }.let { intent ->
        query(intent).map { map(it) }
    }
}

/**
 * Any exception from starting the activity, such as no matching app, is logged and turns into
 * false; true means the start was requested.
 */
fun Activity.startActivityForResultSafe(
    intent: Intent,
    requestCode: Int
) =
    try {
        startActivityForResult(intent, requestCode)
        true
    } catch (e: Exception) {
        ThrowableUtils.logError(e, this)
        false
    }

@JvmName("isFeatureAvailable")
fun Activity.checkPermissionWithDialog(
    featureId: Int,
    title: Int,
    text: Int,
    linkExplaining: String
): Boolean {
    // Returns whether FeatureFlags has the event at once, without waiting for the dialog.
    FeatureFlags.hasEventId(featureId).let { isSupported ->
        if (!isSupported)
            // When the feature is missing, the dialog is shown through runAndSubscribe; a yes
            // opens linkExplaining, and the activity finishes whatever the user picks.
            runAndSubscribe {
                showYesNoDialogWithStopReminding(this@checkPermissionWithDialog, title, text).blockingGet().let {
                    if (it.isOk) openUrl(linkExplaining)
                    finish()
                }
            }
        return isSupported
    }
}

/**
 * Any result other than SUCCESS returns false; a resolution dialog with request code 2404 is shown
 * only when the error is one the user can resolve.
 */
fun Activity.checkGooglePlayServices(): Boolean {
    val availability = GoogleApiAvailability.getInstance()
    val resultCode = availability.isGooglePlayServicesAvailable(this)
    if (resultCode != ConnectionResult.SUCCESS) {
        if (availability.isUserResolvableError(resultCode))
            availability.getErrorDialog(
                this,
                resultCode,
                2404
            )?.show()
        return false
    }
    return true
}

/**
 * Window flags must be changed on the main thread, so the change is posted through runOnMain and
 * this can be called from any thread.
 */
fun Activity.setKeepScreenOn(keepOn: Boolean) {
    runOnMain {
        if (keepOn) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

/**
 * A null projection asks for every column; a null cursor gives an empty array, and the cursor is
 * always closed.
 */
fun Context.getColumnNames(uri: Uri): Array<String> =
    let { context ->
        context.contentResolver.query(uri, null, null, null, null)
    }.let { cursor ->
        try {
            cursor?.columnNames ?: arrayOf()
        } finally {
            cursor?.close()
        }
    }

/**
 * Each row becomes a map from column name to value; the query has no sort order, so rows come in
 * the provider's default order.
 */
@JvmOverloads
@JvmName("query")
fun Context.queryRows(
    uri: Uri,
    selection: String? = null,
    selectionArgs: Array<String>? = null,
    projection: Array<String>? = null,
    limit: Int = Int.MAX_VALUE
) =
    arrayListOf<HashMap<String, Serializable?>>().apply {
        contentResolver.query(uri, projection, selection, selectionArgs, null)?.let { cursor ->
            try {
                var count = 0
                // moveToNext runs before the count check, so with limit 2 the cursor steps to a
                // third row before the loop stops; a limit of 0 returns no rows.
                while (cursor.moveToNext() && count < limit) {
                    val item = HashMap<String, Serializable?>()
                    try {
                        for (i in 0 until cursor.columnCount) {
                            val columnName = cursor.getColumnName(i)
                            // Each value keeps its SQLite type: floats become Float, integers
                            // Long, strings String, blobs ByteArray and nulls null; any other type
                            // is read as a string.
                            val value: Serializable? = when (cursor.getType(i)) {
                                Cursor.FIELD_TYPE_FLOAT -> cursor.getFloat(i)
                                Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(i)
                                Cursor.FIELD_TYPE_NULL -> null
                                Cursor.FIELD_TYPE_STRING -> cursor.getString(i)
                                Cursor.FIELD_TYPE_BLOB -> cursor.getBlob(i)
                                else -> cursor.getString(i)
                            }
                            item[columnName] = value
                        }
                        count++
                    } catch (e: Exception) {
                    }
                    add(item)
                }
            } finally {
                cursor.close()
            }
        }
    }

/**
 * Companion devices are not supported, so this always returns false.
 */
@TargetApi(Build.VERSION_CODES.O)
fun Context.isCompanionSupported() = false

/**
 * The resource id of this app's own icon, taken from its manifest entry.
 */
val Context.appIcon: Int get() = applicationInfo.icon

/**
 * A notification listener may manage other apps' channels only for a device it is associated with.
 */
fun Context.canManageNotificationChannels() = getCompanionDeviceAddress() != null

/**
 * Stores the address under "associatedDevice" in preferencesState; null is passed straight to
 * setPref.
 */
fun Context.setAssociatedDevice(address: String?) {
    setPref("associatedDevice", address, preferencesState)
}

/**
 * The text serves as both the clip label and its content; no clipboard service means nothing is
 * copied.
 */
fun Context.copyToClipboard(text: String?) {
    (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?)?.setPrimaryClip(ClipData.newPlainText(text, text))
}

/**
 * Milliseconds are cut down to whole seconds first, so 65999 becomes 65 and is shown as "01:05".
 */
fun Context.formatDuration(duration: Long): String = DateUtils.formatElapsedTime(duration / 1000)

/**
 * NEW_TASK lets this start the home screen from a context that is not an Activity.
 */
fun Context.goToHomeScreen() = startActivity(Intent(Intent.ACTION_MAIN).apply {
    addCategory(Intent.CATEGORY_HOME)
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
})

/**
 * isGoogleDriveFullAccess and setGoogleDriveFullAccess share the "googleDriveFullAccess" key in
 * preferencesSettings, which reads as false when missing.
 */
fun Context.isGoogleDriveFullAccess() = getBooleanPref("googleDriveFullAccess", false, preferencesSettings)

fun Context.setGoogleDriveFullAccess(value: Boolean) {
    setPref("googleDriveFullAccess", value, preferencesSettings)
}

/**
 * The dialog is shown on the main thread through runOnMain, so callers on other threads can use
 * it.
 */
fun Context.showMessage(title: String?, message: String?) {
    runOnMain { MessageHelper.showMessageDialog(this, title, message, 2) }
}

val UsageEvents.Event.isMoveToForeground get() = eventType == UsageEvents.Event.MOVE_TO_FOREGROUND

val UsageEvents.Event.isMoveToBackground get() = eventType == UsageEvents.Event.MOVE_TO_BACKGROUND

/**
 * Null when the event has no class name, so callers such as getRecentActivity must accept a null
 * component.
 */
val UsageEvents.Event.componentName get() = className?.let { ComponentName(packageName, it) }

/**
 * Newest event first. With a limit, only that many of the newest events of each package are kept.
 */
fun UsageEvents?.toEventList(limit: Int?): List<UsageEvents.Event> {
    // A null UsageEvents gives an empty list, which lets queries that failed feed straight into
    // the usage helpers.
    val events = arrayListOf<UsageEvents.Event>()
    this ?: return events
    while (hasNextEvent()) {
        val event = UsageEvents.Event()
        // Each event read is put at index 0, so the list ends up in the reverse of the order it
        // was read in.
        if (getNextEvent(event)) events.add(0, event)
    }
    // Without a limit every event is returned.
    limit ?: return events
    // Keeps an event only if it is among the first limit events of its package. Example: with
    // limit 1 and the list A3, B2, A1, the groups are A:[A3, A1] and B:[B2], so A3 and B2 stay and
    // A1 is dropped.
    return events.groupBy { it.packageName }.let { byPackage ->
        events.filter { event -> byPackage[event.packageName]!!.indexOf(event) < limit }
    }
}

/**
 * The threads that the services run their work on, one each, made when first used.
 */
object ServiceSchedulers {
    /**
     * One worker per role, each named, so work on the execute scheduler doesn't queue behind
     * monitor work.
     */
    private val executeWorker = DefaultLazyHandlerWorker("Execute")
    private val monitorWorker = DefaultLazyHandlerWorker("Monitor")
    fun getExecuteScheduler(): Scheduler = executeWorker.scheduler
    fun getMonitorScheduler(): Scheduler = monitorWorker.scheduler
}

/**
 * Returns the same ServiceSchedulers object whatever the context is, so every caller shares the
 * two workers.
 */
fun Context.getSchedulers() = ServiceSchedulers
