/*
 * Full-screen activity shown while the screen is turned off. In onCreate it subscribes to
 * ScreenState.waitForScreenOff and finishes itself when that completes or fails. It disposes the
 * subscription in onDestroy so the callback cannot finish it again after destruction. Each time it
 * gains window focus it hides the system bars.
 */
package com.fenvolia.taskerm.display;

import io.reactivex.functions.Consumer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.ScreenState;

public final class ActivityTurnScreenOff extends Activity {

    private io.reactivex.disposables.Disposable subscription;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Completion and error both call finish, so the activity does not outlive the wait in
        // either case.
        this.subscription = ScreenState.Companion.waitForScreenOff((Context) this).subscribe(new io.reactivex.functions.Action() {
            @Override
            public final void run() {
                ActivityTurnScreenOff.this.finish();
            }
        }, (Consumer) new Consumer() {
            @Override
            public void accept(Object o) {
                onError((Throwable) o);
            }

            public final void onError(Throwable th) {
                Intrinsics.checkNotNullParameter(th, "it");
                ActivityTurnScreenOff.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        io.reactivex.disposables.Disposable subscription = this.subscription;
        // Null when onCreate did not reach the assignment, for example if subscribe threw.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on each focus gain rather than once in onCreate, so the bars are hidden again
        // whenever focus returns.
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
