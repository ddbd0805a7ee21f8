/*
 * Permission body with a role, a grantee type and an optional email address. Role and type must be
 * non-null; the email may be null, as in the public-access subclass, which passes none.
 */
package com.fenvolia.taskerm.google.drive.io;

import kotlin.jvm.internal.Intrinsics;

public class DrivePermissionsV3Create {
    private final String emailAddress;
    private final String role;
    private final String type;

    public DrivePermissionsV3Create(String role, String type, String emailAddress) {
        Intrinsics.checkNotNullParameter(role, "role");
        Intrinsics.checkNotNullParameter(type, "type");
        this.role = role;
        this.type = type;
        this.emailAddress = emailAddress;
    }

    public final String getEmailAddress() {
        return this.emailAddress;
    }

    public final String getRole() {
        return this.role;
    }

    public final String getType() {
        return this.type;
    }
}
