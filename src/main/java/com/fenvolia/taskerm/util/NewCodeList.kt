/*
 * Collects versioned event, state and action entities and answers lookups over only those flagged
 * isInitiallyUnselected: a count per non-null code and a test for an item id. Each companion
 * builder seeds a list with fixed type codes, adds one entity per registry item that has a
 * versionCode, logs, and stores the list in a shared companion field. The lookups are lazy and
 * fixed on first use, so every add must come before the first query. The mark functions set
 * wasSelected on a matching entity and then rebuild a list.
 */
package com.fenvolia.taskerm.util

import android.content.Context
import com.fenvolia.taskerm.action.ActionRegistry
import com.fenvolia.taskerm.event.EventRegistry
import com.fenvolia.taskerm.state.StateRegistry
import net.ixletro.android.taskerm.Logger

class NewCodeList(vararg codes: VersionedEntity) : ArrayList<VersionedEntity>(codes.toList()) {
    /**
     * Computed once on first access, so entities added or flags changed afterwards are not seen
     * here or in the values built from it.
     */
    private val onlyNew by lazy {
        this.filter { it.isInitiallyUnselected }
    }
    private val mapCategories by lazy {
        // Groups new entities by code, drops the null-code group and keeps the sizes; for example,
        // codes 4, 4, null give {4=2}.
        hashMapOf(*onlyNew.groupBy { it.code }.mapNotNull { (category, list) ->
            category?.let { it to list.size }
        }.toTypedArray())
    }
    private val mapCodes by lazy {
        onlyNew.map { it.itemId }
    }
    /**
     * True only when a new entity has a non-null code, so new entities whose codes are all null
     * give false.
     */
    val areThereNewCodes by lazy {
        mapCategories.isNotEmpty()
    }

    /**
     * Returns this so the builders can chain it directly on the constructor call.
     */
    fun addCodes(codes: Array<Int>, constructor: ((Int) -> VersionedEntity)): NewCodeList {
        codes.forEach {
            add(constructor(it))
        }
        return this
    }

    fun getCategoryCount(category: Int) = mapCategories[category]
    fun containsNewCode(code: Int) = mapCodes.contains(code)

    fun logNewCodes() {
        Logger.logInfo("NewCodes", "${mapCategories.size} new categories")
        Logger.logInfo("NewCodes", "${mapCodes.size} new codes")
        Logger.logInfo("NewCodes", "are there new codes: $areThereNewCodes")
    }

    fun markSeen(code: Int) {
        // Only the first new entity with this item id is changed; if none matches, nothing happens
        // and nothing is logged.
        onlyNew.firstOrNull { it.itemId == code }?.run {
            wasSelected = true
            logNewCodes()
        }
    }

    companion object {
        var primaryList: NewCodeList? = null
        fun buildPrimaryList(context: Context): NewCodeList? {
            fun NewCodeList.addWithVersionCode(version: Int, vararg codes: Int) =
                addCodes(codes.toTypedArray()) { EventEntity(context, it, TaskerVersion(version)) }

            fun NewCodeList.addWithVersion(versions: TaskerVersion, vararg codes: Int) =
                addCodes(codes.toTypedArray()) { EventEntity(context, it, versions) }
            primaryList = NewCodeList().addWithVersion(TaskerVersion(5126), 2075, 2076, 2079).apply {
                EventRegistry.getAllEvents().allConfigurables.forEach { event ->
                    event.versionCode?.let { code ->
                        addWithVersionCode(code, event.typeCode)
                    }
                }
                // Logging reads the lazy values, fixing them here only after every add is done.
                logNewCodes()
            }
            return primaryList
        }

        var secondaryList: NewCodeList? = null
        fun buildSecondaryList(context: Context): NewCodeList? {
            fun NewCodeList.addWithVersionCode(version: Int, vararg codes: Int) =
                addCodes(codes.toTypedArray()) { StateEntity(context, it, TaskerVersion(version)) }

            fun NewCodeList.addWithVersion(versions: TaskerVersion, vararg codes: Int) =
                addCodes(codes.toTypedArray()) { StateEntity(context, it, versions) }
            secondaryList = NewCodeList().addWithVersion(TaskerVersion(5126), 186).apply {
                StateRegistry.getAllStates().allConfigurables.forEach { event ->
                    event.versionCode?.let { code ->
                        addWithVersionCode(code, event.typeCode)
                    }
                }
                logNewCodes()
            }
            return secondaryList
        }

        var tertiaryList: NewCodeList? = null
        fun buildTertiaryList(context: Context): NewCodeList? {
            fun NewCodeList.addWithVersionCode(version: Int, vararg codes: Int) =
                addCodes(codes.toTypedArray()) { ActionEntity(context, it, TaskerVersion(version)) }
            tertiaryList = NewCodeList().addWithVersionCode(5162, 523).apply {
                ActionRegistry.getInstance().all.forEach { event ->
                    event.versionCode?.let { code ->
                        addWithVersionCode(code, event.typeCode)
                    }
                }
                logNewCodes()
            }
            return tertiaryList
        }

        @JvmStatic
        fun markPrimaryCodeSeen(context: Context, code: Int) {
            tertiaryList?.markSeen(code)
            // Replaces the stored list with a newly built one, so its lazy lookups are computed
            // afresh from new entities.
            buildTertiaryList(context)
        }

        @JvmStatic
        fun markSecondaryCodeSeen(context: Context, code: Int) {
            primaryList?.markSeen(code)
            buildPrimaryList(context)
        }

        @JvmStatic
        fun markTertiaryCodeSeen(context: Context, code: Int) {
            secondaryList?.markSeen(code)
            buildSecondaryList(context)
        }
    }
}
