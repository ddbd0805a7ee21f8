/*
 * Fixed permission with role reader and type anyone, and no email address.
 */
package com.fenvolia.taskerm.google.drive.io;

public final class DrivePermissionsV3MakePublic extends DrivePermissionsV3Create {
    public DrivePermissionsV3MakePublic() {
        super("reader", "anyone", null);
    }
}
