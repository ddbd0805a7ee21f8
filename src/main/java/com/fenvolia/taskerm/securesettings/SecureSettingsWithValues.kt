/*
 * Holds setting values read from the system settings tables. load checks root status, then reads
 * one table or Global, Secure and System together, blocking inside a deferred Single, and sorts
 * the result by key. diffFrom compares this list with an older snapshot and reports each setting
 * whose value differs.
 */
package com.fenvolia.taskerm.securesettings

import android.content.Context
import com.fenvolia.taskerm.rx.fromCallable
import com.fenvolia.taskerm.securesettings.SecureSettingsKt.createSettingsAccess
import io.reactivex.Single
import net.ixletro.android.taskerm.StartupInit
import java.util.Collections

class SecureSettingsWithValues : ArrayList<SettingValue>() {

    companion object {

        // Loads the settings of the given table, or of all tables combined when no table is given
        fun load(context: Context, table: SettingsTable?): Single<SecureSettingsWithValues> =
            fromCallable {
                // Root status is fetched fresh on every load and passed to each table read.
                val useRoot = StartupInit.rootStatusUncached(context).blockingGet()
                val settings = if (table != null) {
                    createSettingsAccess(context, table, useRoot, false).allSettings.blockingGet()
                } else {
                    val tableList = listOf(
                        SettingsTable.Global,
                        SettingsTable.Secure,
                        SettingsTable.System
                    )

                    // zip waits for all three reads. Its results arrive untyped, hence the cast
                    // below.
                    Single.zip<SecureSettingsWithValues, SecureSettingsWithValues>(
                        tableList.map {
                            createSettingsAccess(
                                context,
                                it,
                                useRoot,
                                false
                            ).allSettings
                        }
                    ) { result ->
                        SecureSettingsWithValues().apply {
                            // Lists are concatenated in Global, Secure, System order. A key
                            // present in several tables appears once per table.
                            for (tableSettings in result) addAll(tableSettings as SecureSettingsWithValues)
                        }
                    }.blockingGet()
                }
                settings.sortByName()
            }
    }

    fun sortByName(): SecureSettingsWithValues {
        // The sort is in place and stable, so equal keys keep their table order.
        Collections.sort(this) { first, second -> first.key.compareTo(second.key) }
        return this
    }

    fun diffFrom(old: SecureSettingsWithValues): Single<SecureSettingList> = fromCallable {
        SecureSettingList().apply {
            val thisSettings = this@SecureSettingsWithValues
            thisSettings.forEach { setting ->
                val search =
                    old.find { settingOther -> settingOther.key == setting.key && settingOther.type == setting.type }
                // Only changed values are reported. Settings added since, or missing now, produce
                // no SettingChange.
                if (search != null && search.value != setting.value) add(
                    SettingChange(
                        search,
                        setting
                    )
                )
            }
        }
    }

}
