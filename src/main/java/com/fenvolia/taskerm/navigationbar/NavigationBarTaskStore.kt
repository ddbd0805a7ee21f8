/*
 * Keeps a private SharedPreferences file that maps each app category to its button's task names,
 * joined by "=:=". convertCommand rewrites a value and rebuilds that map in one pass, and
 * getTaskFor reads it back with the category's key code.
 */
package com.fenvolia.taskerm.navigationbar

import android.content.Context

/**
 * Turns the task(A=:=B) buttons of a navigation bar value into key buttons whose key opens an app
 * category that ActivityReceiveKey handles, and remembers which tasks each category runs.
 */
open class NavigationBarTaskStore(context: Context) {
    private val preferences = context.getSharedPreferences("navigation_bar_tasks", Context.MODE_PRIVATE)

    fun getTaskFor(category: String?): NavigationBarTask? {
        if (category == null) return null
        // A category with no stored tasks, or one that IntentCategories does not know, gives null.
        val taskNames = preferences.getString(category, null) ?: return null
        val keyCode = IntentCategories.getCategoryMap()[category] ?: return null
        return NavigationBarTask(category, keyCode, taskNames.split(TASK_SEPARATOR).toTypedArray())
    }

    /**
     * Each task button takes the next free key in IntentCategories' order; its icon is what
     * getIcon gives for its first task, or that task's own icon. A button past the last free key
     * stays as written.
     */
    fun convertCommand(value: String?, getIcon: (String) -> String?): String? {
        if (value == null) return null
        val codes = IntentCategories.getCodes()
        // Inverts category to key code, and if two categories share a code, the later entry wins.
        val categoryByCode = IntentCategories.getCategoryMap().entries.associate { it.value to it.key }
        // Every call starts from an empty store, because clear() is applied before the puts when
        // apply() runs. A null value returns before this and leaves the store untouched.
        val editor = preferences.edit().clear()
        var next = 0
        val converted = IntentCategories.getTaskPattern().replace(value) { match ->
            val code = codes.getOrNull(next++) ?: return@replace match.value
            val taskNames = match.groupValues[1]
            editor.putString(categoryByCode.getValue(code), taskNames)
            // For example, task(A=:=B) taking code c stores A=:=B under c's category and becomes
            // key(c:icon), with the icon looked up for A only.
            val firstTask = taskNames.split(TASK_SEPARATOR).first()
            "key($code:${getIcon(firstTask) ?: IconProvider.URIS.taskUri(firstTask)})"
        }
        editor.apply()
        return converted
    }

    fun resolve(value: String?, getIcon: (String) -> String?): String? = convertCommand(value, getIcon)

    companion object {
        const val TASK_SEPARATOR = "=:="
    }
}
