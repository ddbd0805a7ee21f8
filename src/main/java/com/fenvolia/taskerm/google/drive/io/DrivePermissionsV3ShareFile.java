/*
 * Permission with role writer and type user, granted to the email address passed in, which must be
 * non-null.
 */
package com.fenvolia.taskerm.google.drive.io;

import kotlin.jvm.internal.Intrinsics;

public final class DrivePermissionsV3ShareFile extends DrivePermissionsV3Create {
    public DrivePermissionsV3ShareFile(String emailAddress) {
        super("writer", "user", emailAddress);
        Intrinsics.checkNotNullParameter(emailAddress, "emailAddress");
    }
}
