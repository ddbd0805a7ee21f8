/*
 * Builds two lookup tables for preference appliers: one-letter type key to applier, and every
 * accepted value class back to its key, both rebuilt from new appliers on each call.
 */
@file:JvmName("SettingHandlers")

package com.fenvolia.taskerm.settings

fun getHandlers(): HashMap<String, PrefApplier<*>> = createHandlerMap()

fun getTypeNames() = createTypeMap()

private fun createHandlerMap() =
    hashMapOf<String, PrefApplier<*>>(
        "i" to IntPrefApplier(),
        "b" to BooleanPrefApplier(),
        "l" to LongPrefApplier(),
        "f" to FloatPrefApplier(),
        "s" to StringPrefApplier()
    )

// Maps every value class a type accepts, its main one and the others, to that type's key.
private fun createTypeMap() =
    createHandlerMap()
        .map { entry ->
            val defaultValue = Pair(entry.value.getValueClass(), entry.key)
            val altValues = entry.value.getSupportedTypes().map {
                Pair(it, entry.key)
            }
            listOf(defaultValue).plus(altValues)
        }
        .flatten()
        .toTypedArray()
        .let {
            // If two appliers claim the same class, the pair added later wins, and that order
            // follows HashMap iteration, which is unspecified.
            hashMapOf(*it)
        }
