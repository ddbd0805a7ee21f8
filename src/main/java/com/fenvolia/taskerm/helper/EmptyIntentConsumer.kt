/*
 * Accepts any Intent and does nothing with it.
 */
package com.fenvolia.taskerm.helper

import android.content.Intent

internal object EmptyIntentConsumer : (Intent) -> Unit {
    override fun invoke(intent: Intent) {

    }
}
