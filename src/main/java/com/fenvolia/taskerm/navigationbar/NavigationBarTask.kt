package com.fenvolia.taskerm.navigationbar

/**
 * The tasks behind one navigation bar button, reached through an app category's key: task i runs
 * on i clicks of the button.
 */
class NavigationBarTask(val category: String, val keyCode: Int, val taskNames: Array<String>)
