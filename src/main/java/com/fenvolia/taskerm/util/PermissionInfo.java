/*
 * Holds one permission key together with whether it is granted, and hands the key to
 * PermissionDialogsKt to build its notification action, label and grant request. Equality and
 * hashing use both fields, so one key in two grant states gives two different values.
 */
package com.fenvolia.taskerm.util;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.notification.ActivityNotificationAction;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionInfo {
    private final String key;
    private final boolean granted;

    public final String getKey() {
        return this.key;
    }

    public final boolean isGranted() {
        return this.granted;
    }

    public final ActivityNotificationAction getNotification(Context context) {
        return PermissionDialogsKt.createPermissionHandler(this.key, context);
    }

    public final Single<Result> requestGrant(Activity context) {
        // The label is looked up first and passed to the request along with the key.
        return PermissionDialogsKt.requestPermission(this.key, context, this.getLabel((Context) context));
    }

    public final String getLabel(Context context) {
        return PermissionDialogsKt.getPermissionLabel(this.key, context);
    }

    public PermissionInfo(String key, boolean granted) {
        this.key = key;
        this.granted = granted;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PermissionInfo) {
                PermissionInfo permissionInfo = (PermissionInfo) other;
                // Intrinsics.areEqual treats two null keys as equal.
                if (Intrinsics.areEqual(this.key, permissionInfo.key)) {
                    if (this.granted == permissionInfo.granted) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String key = this.key;
        // The hash is the key's hash (0 for a null key) times 31, plus 1 if granted and 0
        // otherwise; for example, a null key that is granted hashes to 1.
        int result = (key != null ? key.hashCode() : 0) * 31;

        return result + (this.granted ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Permission(key=" + this.key + ", granted=" + this.granted + ")";
    }
}
