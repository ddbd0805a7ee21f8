/*
 * A BroadcastReceiver whose onReceive ignores its context and intent, so a delivered broadcast
 * does nothing.
 */
package com.fenvolia.taskerm.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NoOpReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

    }
}
