/*
 * Reads, writes and deletes Android settings through a SettingsManager that is built for each
 * call, after checking that the setting is available on the running SDK. withSetting performs that
 * check and builds the manager. runSecureSetting adds on top of it the conversion of a
 * synchronously thrown SecurityException into an error Single. publicSystemSettings holds the
 * platform's public system setting names, found by reflection.
 */
package com.fenvolia.taskerm.securesettings

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.ArraySet
import com.fenvolia.taskerm.rx.catchSingle
import com.fenvolia.taskerm.securesettings.SecureSettingsKt.createSettingsAccess
import com.fenvolia.taskerm.util.AndroidVersions
import com.fenvolia.taskerm.util.ThrowableUtils
import io.reactivex.Single

object SecureSettings {
    @JvmStatic
    val publicSystemSettings: HashSet<String> by lazy {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Reads the static PUBLIC_SETTINGS field by reflection, hence the null receiver.
                // Below Android M, or on any failure, the set is empty, and because it is lazy it
                // is computed only once.
                HashSet(Settings.System::class.java.getField("PUBLIC_SETTINGS")[null] as ArraySet<String>)
            } else {
                hashSetOf<String>()
            }
        } catch (e: Throwable) {
            hashSetOf<String>()
        }
    }
    @JvmField
    var toggleKey = "=:=toggle=:="

    private fun checkAvailable(secureSetting: SecureSetting) {
        // Throws unless AndroidVersions.helper accepts the device SDK as at least minimum and at
        // most maximum.
        if (
            !AndroidVersions.helper.isSdkAtLeast(secureSetting.minimum)
            ||
            !AndroidVersions.helper.isSdkAtMost(secureSetting.maximum)
        ) throw SecureSettingInvalidException("Secure Setting not available for this Android Version")
    }

    private fun <T> withSetting(context: Context, setting: SecureSetting, block: SettingsManager.() -> T): T {
        // Checked before the manager is built, so an unavailable setting throws at call time
        // instead of yielding an error Single.
        checkAvailable(setting)
        return createSettingsAccess(context, setting.type, setting.isEnabled, false).run { block(this) }
    }

    // Reads the current value and writes it back; any failure counts as false.
    @JvmStatic
    fun isSettingEnabled(context: Context, secureSetting: SecureSetting) =
        catchSingle {
            try {
                // Both calls block the current thread until their Single finishes, and the result
                // is whatever the write reports.
                val value = readSetting(context, secureSetting).blockingGet()
                writeSetting(context, SettingValue(secureSetting, value)).blockingGet()
            } catch (e: Exception) {
                false
            }
        }

    private fun runSecureSetting(
        context: Context,
        settingValue: SettingValue,
        function: SettingsManager.(SettingValue) -> Single<Boolean>
    ): Single<Boolean> = withSetting(context, settingValue) {
        // Only a SecurityException thrown while building the Single becomes an error Single; other
        // exceptions, and errors raised later inside the Single, are not handled here.
        try {
            function(settingValue)
        } catch (e: SecurityException) {
            ThrowableUtils.toSecurityErrorSingle(e)
        }
    }

    @JvmStatic
    fun writeSetting(context: Context, secureSetting: SettingValue) = runSecureSetting(
        context,
        secureSetting
    ) {
        toggleOrSet(
            it.key,
            it.value
        )
    }

    @JvmStatic
    fun readSetting(context: Context, secureSetting: SecureSetting) =
        withSetting(context, secureSetting) {
            // Unlike the write path, a SecurityException thrown here is not converted and reaches
            // the caller.
            getSetting(secureSetting.key)
        }

    /**
     * Runs deleteSetting on the setting's key, with the same availability check and
     * SecurityException handling as writeSetting.
     */
    @JvmStatic
    fun hasSetting(context: Context, secureSetting: SettingValue) =
        runSecureSetting(context, secureSetting) { deleteSetting(it.key) }
}
