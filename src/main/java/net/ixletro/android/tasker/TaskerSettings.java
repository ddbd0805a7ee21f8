/*
 * Writes one System setting, by key and value, through the companion ".settings" package. It sends
 * an ordered broadcast with "key" and "value" extras and reads the outcome in the final result
 * receiver. The Single is cold, so each subscription sends the broadcast again, and a failure
 * arrives as a MessageError success value rather than as an error signal.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Talks to the separate settings app, which may write the System settings that this app's own
 * target level no longer allows: each request is an ordered broadcast to that app, and its result
 * code tells whether the value was written.
 */
public final class TaskerSettings {
    /**
     * The settings app is installed beside this one, under this app's package name plus ".settings".
     */
    private static String getPackageName(Context context) {
        return context.getPackageName() + ".settings";
    }

    /**
     * An error result when the settings app is missing or refuses; it never throws.
     */
    public static Single<Result> putTaskerSetting(final Context context, final String key, final String value) {
        return Single.create(new SingleOnSubscribe<Result>() {
            @Override
            public void subscribe(final SingleEmitter<Result> emitter) {
                final String settingsPackage = getPackageName(context);
                // The action string is the settings package plus ".PUT_SYSTEM_SETTING", e.g.
                // "a.b.settings.PUT_SYSTEM_SETTING" when this app is "a.b".
                Intent intent = new Intent(settingsPackage + ".PUT_SYSTEM_SETTING")
                        .setPackage(settingsPackage)
                        .putExtra("key", key)
                        .putExtra("value", value);
                // The result stays RESULT_CANCELED when no receiver of the settings app handled it.
                context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent i) {
                        // This receiver is passed as the final result receiver, so it runs once,
                        // after every other receiver, and sees the code they left.
                        if (getResultCode() == Activity.RESULT_OK) {
                            emitter.onSuccess(new SuccessResult());
                        } else {
                            // A reason string that the settings app left as result data is
                            // reported as given; otherwise the message names the key and the
                            // package, as in "Couldn't set x: is a.b.settings installed?".
                            String reason = getResultData();
                            emitter.onSuccess(new MessageError(reason != null ? reason : "Couldn't set " + key + ": is " + settingsPackage + " installed?"));
                        }
                    }
                }, null, Activity.RESULT_CANCELED, null, null);
            }
        });
    }
}
