/*
 * Declares what an intent-based action gives its runner: the intent to start, whether to wait for
 * its result, and whether a cancel fails the action.
 */
package com.fenvolia.taskerm.action.settings;

import android.content.Context;
import android.content.Intent;

public interface IntentActionInput {
    boolean getErrorOnCancel();

    Intent getIntent(Context context);

    boolean getWaitForResult();
}
