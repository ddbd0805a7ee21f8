/*
 * A plain-function form of the Int extension, taking the resource id as its first argument.
 */
package com.fenvolia.taskerm.util

import android.content.Context

fun getFormattedString(resId: Int, context: Context, vararg args: Any?) = resId.getFormattedString(context, *args)
