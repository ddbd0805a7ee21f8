package com.fenvolia.taskerm.display;

import a.a.d.e_2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import b.f.b.k;

import com.fenvolia.taskerm.util.ScreenState;

/**
 * Full-screen activity that closes itself once the screen has turned off.
 */
public final class ActivityTurnScreenOff extends Activity {

    private a.a.b.b_2 subscription;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // finish runs both when the screen-off wait completes and when it fails, so the activity
        // never remains open.
        this.subscription = ScreenState.Companion.waitForScreenOff((Context) this).a(new a.a.d.a_2() {
            @Override
            public final void run() {
                ActivityTurnScreenOff.this.finish();
            }
        }, (e_2) new e_2() {
            @Override
            public void accept(Object o) {
                onError((Throwable) o);
            }

            public final void onError(Throwable th) {
                k.b(th, "it");
                ActivityTurnScreenOff.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        a.a.b.b_2 subscription = this.subscription;
        if (subscription != null) {
            // Disposing the subscription stops the wait, so finish is not called on an activity
            // that has already been destroyed.
            subscription.b();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode has to be reapplied every time focus returns, because the system bars can
        // come back.
        if (hasFocus) {
            Window window = getWindow();
            View decorView = null;
            if (window != null) {
                decorView = window.getDecorView();
            }
            if (decorView != null) {
                // immersive sticky full screen, hiding status and navigation bars
                decorView.setSystemUiVisibility(5894);
            }
        }
    }
}
