/*
 * Opens the shared preferences file named by Constants.actionAuthey with mode 0. Repeated calls
 * with any Context of the same app reach the same named store.
 */
package com.fenvolia.taskerm.net.auth;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.Constants;

public final class AuthPrefsKt {
    public static final SharedPreferences authPrefs(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "receiver$0");
        return context.getSharedPreferences(Constants.actionAuthey, 0);
    }
}
