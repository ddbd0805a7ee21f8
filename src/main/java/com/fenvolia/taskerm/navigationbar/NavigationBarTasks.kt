package com.fenvolia.taskerm.navigationbar

import android.content.Context

/**
 * The name that the navigation bar action and its editor use for NavigationBarTaskStore.
 */
class NavigationBarTasks(context: Context) : NavigationBarTaskStore(context)
