package com.fenvolia.taskerm.google.drive.io;

import b.f.b.k;

public class DrivePermissionsV3Create {
    private final String emailAddress;
    private final String role;
    private final String type;

    /**
     * role and type are required; emailAddress may be null, as DrivePermissionsV3MakePublic
     * passes.
     */
    public DrivePermissionsV3Create(String role, String type, String emailAddress) {
        k.b(role, "role");
        k.b(type, "type");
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
