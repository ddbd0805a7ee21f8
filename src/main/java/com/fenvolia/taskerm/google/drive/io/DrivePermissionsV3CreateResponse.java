/*
 * An empty class with no fields or methods beyond the default constructor.
 */
package com.fenvolia.taskerm.google.drive.io;

public final class DrivePermissionsV3CreateResponse {
}
