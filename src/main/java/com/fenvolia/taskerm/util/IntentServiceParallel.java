/*
 * Abstract Service subclass that adds no members of its own.
 */
package com.fenvolia.taskerm.util;

import android.app.Service;

public abstract class IntentServiceParallel extends Service {
}
