/*
 * Sends a named command with JSON input to the companion ".settings" package as an ordered
 * broadcast, and turns the final result code into a Result. displayDensity serializes its input
 * with the pretty Gson instance and hands a command name to request, which builds the action
 * string and waits for the result receiver. A failure comes back as a MessageError success value,
 * never through onError.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.gson.GsonHolder;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import io.reactivex.Single;

/**
 * Asks the separate settings app, installed beside this one under this app's package name plus
 * ".settings", to do what this app's own target level no longer may. Each request is an ordered
 * broadcast carrying its input as JSON; the result code tells whether it was done.
 */
public final class TaskerBackCompat {
    /**
     * The single shared instance; the private constructor keeps it the only one.
     */
    public static final TaskerBackCompat INSTANCE = new TaskerBackCompat();

    private TaskerBackCompat() {
    }

    /**
     * Forces the display density; an error result when the settings app is missing or refuses.
     */
    public Single<Result> displayDensity(Context context, InputDisplayDensity input) {
        return request(context, "DISPLAY_DENSITY", GsonHolder.getGsonPretty().toJson(input));
    }

    private Single<Result> request(Context context, String command, String inputJson) {
        // Nothing is sent until subscription, and every subscription sends a new broadcast.
        return Single.create(emitter -> {
            String settingsPackage = context.getPackageName() + ".settings";
            // For package "a.b" and command DISPLAY_DENSITY the action is
            // "a.b.settings.DISPLAY_DENSITY"; setPackage limits delivery to that one package.
            Intent intent = new Intent(settingsPackage + "." + command)
                    .setPackage(settingsPackage)
                    .putExtra("input", inputJson);
            // The result stays RESULT_CANCELED when no receiver of the settings app handled it.
            context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    if (getResultCode() == Activity.RESULT_OK) {
                        emitter.onSuccess(new SuccessResult());
                    } else {
                        // Text that the settings app left as result data is reported as given,
                        // ahead of the generic message.
                        String reason = getResultData();
                        emitter.onSuccess(new MessageError(reason != null ? reason : "Couldn't do " + command + ": is " + settingsPackage + " installed?"));
                    }
                }
            }, null, Activity.RESULT_CANCELED, null, null);
        });
    }
}
