/*
 * Relays the data URI of the intent that started this activity, which may be null, as an
 * AuthCallback on the event bus. It then finishes at once, so it shows no screen of its own.
 */
package com.fenvolia.taskerm.net.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.rx.EventBusRx;

public final class ActivityHttpAuthentication extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        Uri data = intent.getData();
        EventBusRx.post(new AuthCallback(data));
        finish();
    }
}
