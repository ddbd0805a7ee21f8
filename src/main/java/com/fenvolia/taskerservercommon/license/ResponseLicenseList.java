/*
 * Immutable response wrapping a LicenseList. The list is stored as given and may be null.
 */
package com.fenvolia.taskerservercommon.license;

public final class ResponseLicenseList {
    private final LicenseList licenses;

    public ResponseLicenseList(LicenseList licenses) {
        this.licenses = licenses;
    }

    public final LicenseList getLicenses() {
        return this.licenses;
    }
}
