/*
 * Wraps the check in a Single, so /sys/class/leds is listed on each subscription rather than when
 * check is called.
 */
package net.ixletro.android.taskerm;

import android.content.Context;

import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import java.io.File;

import io.reactivex.Single;

/**
 * The check behind the SET_LIGHT permission (Set Light, with root): the device must have lights
 * that the kernel offers for writing, under /sys/class/leds.
 */
public final class LightPermissionChecker {
    private static final File LIGHTS_DIR = new File("/sys/class/leds");

    private LightPermissionChecker() {
    }

    public static Single<Result> check(Context context) {
        return Single.fromCallable(() -> {
            String[] lights = LIGHTS_DIR.list();
            // list() gives null when the folder is missing or cannot be read, which fails the same
            // as an empty folder; one entry is enough to pass.
            if (lights == null || lights.length == 0)
                return (Result) new MessageError("No lights in " + LIGHTS_DIR);
            return (Result) new SuccessResult();
        });
    }
}
