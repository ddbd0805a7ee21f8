/*
 * Wraps a scan of fixed folders for a file named su in a Single, and every subscription repeats
 * the scan.
 */
package com.fenvolia.taskerm.util;

import java.io.File;

import io.reactivex.Single;

/**
 * The second step of the root check: looks for an su binary in the folders where root managers
 * install it, without running it.
 */
public final class RootChecker {
    private static final String[] SU_DIRS = {
            "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/system/bin/failsafe/",
            "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/su/bin/"
    };

    public static Single<Boolean> checkRoot() {
        return Single.fromCallable(() -> {
            for (String dir : SU_DIRS) {
                // Only presence is tested, and the first folder holding su ends the loop with
                // true. No scheduler is set here, so the scan runs on the subscriber's thread.
                if (new File(dir, "su").exists()) return true;
            }
            return false;
        });
    }
}
