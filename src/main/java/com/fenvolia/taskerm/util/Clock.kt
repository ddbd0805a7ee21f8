/*
 * Provides app-wide system helpers: clock, sleep and polling utilities, lookups of platform
 * resources and the device name, location building, a concurrent set factory, Google Drive sign-in
 * and a toggle for debug-log sessions. The debug session state is a Long preference that holds
 * either the session start time or -1 when no session runs. toggleDebugLog reads that preference
 * to decide whether to start or finish a session. A single shared ScreenCapturer keeps the
 * recording started by one call reachable on the next. Dialogs, permission prompts, sign-in and
 * uploads are awaited with blockingGet inside runOnBackground, runInBackground or
 * completeInBackground blocks.
 */
@file:JvmName("SystemUtilsKt")
@file:Suppress("SpellCheckingInspection")

package com.fenvolia.taskerm.util

import android.annotation.TargetApi
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.res.Resources
import android.location.Location
import android.os.Build
import android.os.SystemClock
import android.os.UserHandle
import com.fenvolia.taskerm.dialog.ProgressDialogController
import com.fenvolia.taskerm.dialog.showOkCancelDialog
import com.fenvolia.taskerm.dialog.showOkResDialog
import com.fenvolia.taskerm.dialog.showYesNoDialog
import com.fenvolia.taskerm.google.drive.DriveApi
import com.fenvolia.taskerm.google.drive.DriveFileMode
import com.fenvolia.taskerm.google.drive.DriveSpaceConfig
import com.fenvolia.taskerm.google.drive.DriveParentArgs
import com.fenvolia.taskerm.google.drive.FileUploadRequest
import com.fenvolia.taskerm.google.drive.GoogleDriveRepository
import com.fenvolia.taskerm.net.FileUpload
import com.fenvolia.taskerm.preference.PreferenceUtils
import com.fenvolia.taskerm.preference.preferencesState
import com.fenvolia.taskerm.rx.completeInBackground
import com.fenvolia.taskerm.rx.reportError
import com.fenvolia.taskerm.rx.runInBackground
import com.fenvolia.taskerm.rx.runOnBackground
import com.fenvolia.taskerm.rx.subscribeAndReport
import com.fenvolia.taskerm.screencapture.FileSaveSettings
import com.fenvolia.taskerm.screencapture.ScreenCapturer
import com.fenvolia.taskerm.securesettings.SecureSetting
import com.fenvolia.taskerm.securesettings.SettingsTable
import com.fenvolia.taskerm.securesettings.SecureSettings
import com.fenvolia.taskerm.settings.SettingsUtils
import com.fenvolia.taskerm.signin.GoogleSignInHelper
import io.reactivex.Completable
import io.reactivex.Single
import net.ixletro.android.taskerm.Logger
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.Settings
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Public wrapper over the preference store; toggleDebugLog writes the current time here to mark
 * that a debug session is running.
 */
fun setDebugStartTime(context: Context, startTime: Long) = storeDebugStartTime(context, startTime)

/**
 * Returns the stored start time, or the unset value -1 when none has been saved.
 */
fun getDebugStartTime(context: Context) = loadDebugStartTime(context)

fun getUnsetValue() = unsetValue()

/**
 * Looks the name up among the platform's own resources in the "android" package. If no such
 * resource exists, getIdentifier yields 0, and a getter such as getInteger then throws
 * Resources.NotFoundException.
 */
private fun <T> getSystemResource(name: String, type: String, c: (Resources, Int) -> T): T {
    val res = Resources.getSystem()
    val id = res.getIdentifier(name, "integer", "android")

    return c(res, id)
}

private fun getSystemInteger(name: String) =
    getSystemResource(name, "integer") { res, id -> res.getInteger(id) }

/**
 * Reads the device's configured maximum for the brightness setting from the platform integer
 * resource of that name.
 */
fun getMaxScreenBrightness() = getSystemInteger(
    "config_screenBrightnessSettingMaximum"
)

@TargetApi(Build.VERSION_CODES.N_MR1)
fun getDeviceName(context: Context): Single<String> {
    return SecureSettings.readSetting(context, SecureSetting(SettingsTable.Global, "device_name", false)).map { name ->
        if (name.isEmpty()) {
            // fall back to the bluetooth name, then to the device model
            BluetoothAdapter.getDefaultAdapter()?.name ?: Build.MODEL
        } else {
            name
        }
    }
}

fun getCurrentTimeMillis() = System.currentTimeMillis()

fun currentElapsedRealtimeNanos() = SystemClock.elapsedRealtimeNanos()

fun sleep(time: Long) {
    Thread.sleep(time)
}

/**
 * Calls until with the current iteration before each sleep and stops once it returns true. With
 * maxIterant 3, until runs at most 4 times (i = 0..3) and the loop sleeps at most 3 times.
 */
fun waitUntil(intervalMillis: Long, maxIterant: Int, until: (iterant: Int) -> Boolean) {
    var i = 0
    while (!until(i) && i < maxIterant) {
        sleep(intervalMillis)
        i++
    }
}

/**
 * Converts seconds to milliseconds, so 2 becomes 2000 ms. Anything thrown while sleeping,
 * including an interrupt, is caught and dropped.
 */
fun sleepSeconds(time: Long) {
    try {
        Thread.sleep(time * 1000)
    } catch (e: Throwable) {
    }

}

private fun loadDebugStartTime(context: Context): Long {
    val unset = unsetValue()
    val preferences = context.preferencesState
    return PreferenceUtils.getLong(context, "cdl", unset, preferences)
}

private fun storeDebugStartTime(context: Context, startTime: Long) {
    val preferences = context.preferencesState
    PreferenceUtils.setLong(context, "cdl", startTime, preferences)
}

/**
 * -1 marks "no debug session"; loadDebugStartTime returns it as the default when nothing has been
 * stored.
 */
private fun unsetValue(): Long = -1L

// One capturer for the whole app, so the recording that one toggleDebugLog call starts is the one the next call stops.
private var debugScreenCapturer: ScreenCapturer? = null
private val Context.screenCapturer: ScreenCapturer
    get() = debugScreenCapturer ?: ScreenCapturer(applicationContext).also { debugScreenCapturer = it }

/**
 * Starts a debug session when none is stored, and otherwise finishes the current one and sends the
 * report. The result is a success, or an error message on cancel, a missing log file or a missing
 * permission.
 */
fun toggleDebugLog(activity: Activity): Single<Result> {
    return runOnBackground {
        val permission = PermissionRequester.startMissingPermissionsRequest(
            activity,
            PermissionRequester.forStoragePermissions(activity)
        ).blockingGet()
        // Storage permission is needed before any logging or capture starts; the failed permission
        // result is returned to the caller unchanged.
        if (!permission.isSuccess) return@runOnBackground permission
        if (getDebugStartTime(activity) == getUnsetValue()) {
            val ifStarting = showOkCancelDialog(
                activity,
                R.string.ml_create_debug_log,
                R.string.dc_starting_debug_log
            ).blockingGet()
            if (!ifStarting.isOk) return@runOnBackground Results.errorMessage("User cancelled")
            // The start time is stored before the video question, so the session counts as started
            // even if no recording follows.
            setDebugStartTime(activity, System.currentTimeMillis())
            val screenCapture = showYesNoDialog(
                activity,
                R.string.ml_create_debug_log,
                R.string.dc_starting_debug_log_ask_video_catpure,
                R.string.button_label_yes_with_audio
            ).blockingGet()
            // The neutral button is the "yes with audio" choice, while OK records video only.
            val yes = screenCapture.isNeutral
            if (screenCapture.isOk || yes) {
                val screenCapturer = activity.screenCapturer
                // Stops any recording still running on the shared capturer before a new one
                // begins.
                screenCapturer?.stopRecording()?.blockingGet()
                // audio is only recorded if the microphone permission is granted
                val microphoneNeeded = yes && PermissionRequester.forRecordAudioPermissions(activity).requestNormalPermissions().blockingGet().isSuccess
                // Short pause between stopping the old recording and starting the new one.
                Thread.sleep(500)
                subscribeAndReport(
                    activity.screenCapturer
                        .startRecording2(
                            FileSaveSettings(activity.cacheDir.absolutePath, "userreport", microphoneNeeded)
                        ),
                    activity
                ) {}
            }
            // Removes the previous external log so the finished report only holds output from this
            // session.
            Logger.deleteExternalLogFile()
            SettingsUtils.setLogToFileEnabled(activity, true)
            "Started debugging. Use the same option to finish debugging.".showLongToast(activity)
        } else {
            // Stopping the recording yields the video file; it is null when nothing was being
            // recorded.
            val videoFile: File? = activity.screenCapturer.stopRecording()?.blockingGet()
            // The session is cleared before any later step can fail, so the next call starts a new
            // session instead of trying to finish this one again.
            setDebugStartTime(activity, getUnsetValue())
            SettingsUtils.setLogToFileEnabled(activity, false)
            val logFile = Logger.getExternalLogFile()
            if (logFile == null) {
                "Couldn't find log file!".showToast(activity)
                return@runOnBackground Results.errorMessage("Couldn't find log file!")
            }
            "Finished debugging".showToast(activity)
            val userReport = showOkCancelDialog(
                activity,
                R.string.dt_what_are_reporting,
                null,
                goneCheckbox = true
            ).blockingGet()
            if (!userReport.isOk) return@runOnBackground Results.errorMessage("User cancelled")
            val debugInfo = activity.getDebugInfo()
            var emailBody = "$debugInfo\n\nUser report: ${userReport.text}"
            // listOfNotNull drops the video when there is none; these files are attached to the
            // email unless the Drive upload replaces them with links.
            var logFiles: List<File> = listOfNotNull(logFile, videoFile)
            // Any failure during sign-in leaves username null, which falls back to sending the
            // files as email attachments.
            val username = try {
                DriveApi.helper.signIn(
                    activity,
                    false,
                    true,
                    GoogleSignInHelper.getSignedInAccount(activity)?.email
                ).blockingGet()?.email
            } catch (e: Exception) {
                null
            }
            if (username == null) {
                "Attaching files directly to email...".showLongToast(activity)
            } else {
                val uploader = GoogleDriveRepository(activity, username)
                val fileMode = DriveFileMode.Normal
                // Each file gets its own upload request into the shared bug-report folder, using
                // the file name as its title.
                val uploads = logFiles.map {
                    FileUploadRequest(
                        FileUpload(it),
                        it.name,
                        DriveParentArgs(
                            DriveSpaceConfig("Tasker/data/bugreports", fileMode, true),
                            fileMode
                        ),
                        true,
                        it.name
                    )
                }
                val progress = ProgressDialogController.create(
                    activity,
                    R.string.dc_uploading_report_files
                )
                val uploadAndShareResult = uploader.uploadAndShare(
                    uploads.toTypedArray(), "support@app-maker.example"
                ).blockingGet()
                // Attachments are dropped only when every upload succeeds; the body then lists one
                // web URL per result. Otherwise the files stay attached and only the first
                // result's error is shown in a toast.
                if (uploadAndShareResult.all { it.isSuccess }) {
                    logFiles = ArrayList()

                    emailBody = "$emailBody\n\nFiles:\n${uploadAndShareResult.joinToString("\n") {
                        it.payload?.webUrl ?: "Error File"
                    }}"
                } else {
                    "Couldn't upload files to Google Drive: ${uploadAndShareResult.firstOrNull()?.error?.errorMessage}".showLongToast(activity)
                }
                progress.dismiss()
            }
            activity.sendEmail(
                "Debug Log",
                emailBody,
                logFiles.toTypedArray()
            )
        }
        Results.success(null)
    }
}

fun getUserHandle(): UserHandle = android.os.Process.myUserHandle()

fun <T> newConcurrentSet(): MutableSet<T> {
    // Backed by a ConcurrentHashMap, so the set can be used from several threads without outside
    // locking, and null elements are rejected.
    return Collections.newSetFromMap<T>(ConcurrentHashMap<T, Boolean>())
}


@Suppress("DEPRECATION")
fun signInToGoogleDrive(activity: Activity) {
    signInToGoogleDriveWithCallback(activity)
}

/**
 * Signs in with a full-access check, stores the account email, turns on Google Drive backups and
 * confirms with a dialog. The callback runs only when one of these steps throws; the progress
 * dialog is dismissed in either case.
 */
fun signInToGoogleDriveWithCallback(activity: Activity, callback: (() -> Unit)? = null) {
    runInBackground {
        val progress = ProgressDialogController.create(activity, R.string.dc_signing_in)
        try {
            val signInAccount = DriveApi.helper.signInWithFullAccessCheck(activity, false).blockingGet()
            Settings.setGoogleDriveCredentialAccount(activity, signInAccount.email)
            TaskerPrefsKt.setGoogleDriveBackups(activity, true)
            activity.showOkResDialog(
                R.string.word_enabled,
                R.string.dc_will_keep_daily_backups_on_google_drive
            ).blockingGet()
        } catch (e: Exception) {
            activity.reportError(e)
            callback?.invoke()
        } finally {
            progress.dismiss()
        }
    }
}

fun parseLocation(latitude: String, longitude: String) =
    createLocation(latitude.parseCoordinate(), longitude.parseCoordinate())

private fun String.parseCoordinate() = toDouble()

/**
 * Builds a Location under the "Tasker" provider name with only latitude and longitude set.
 */
fun createLocation(latitude: Double, longitude: Double) =
    Location("Tasker").also {
        it.latitude = latitude
        it.longitude = longitude
    }

/**
 * Completes once stateGetter returns true, polling every checkIntervalMillis after an optional
 * initial wait. The timeout covers the whole run, including the initial wait, and the Completable
 * fails with a timeout error if the condition is not met by then.
 */
fun waitForCondition(
    stateGetter: () -> Boolean,
    checkIntervalMillis: Long,
    timeout: Long,
    initialWaitMillis: Long
): Completable {
    return completeInBackground {
        if (initialWaitMillis > 0) sleep(initialWaitMillis)
        while (!stateGetter()) {
            sleep(checkIntervalMillis)
        }
    }.timeout(timeout, TimeUnit.MILLISECONDS)
}

fun returnFalse() = false
