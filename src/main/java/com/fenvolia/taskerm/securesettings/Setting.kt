/*
 * Pairs a setting's name with its value; either may be null.
 */
package com.fenvolia.taskerm.securesettings

import android.support.annotation.Keep

@Keep
data class Setting(val name: String?, val value: String?)
