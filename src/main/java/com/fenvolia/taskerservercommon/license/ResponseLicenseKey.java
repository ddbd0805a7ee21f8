/*
 * Immutable response wrapping a single License. A null license is rejected at construction, but
 * the wrapped License can still be changed through its setters.
 */
package com.fenvolia.taskerservercommon.license;

import kotlin.jvm.internal.Intrinsics;

public final class ResponseLicenseKey {
    private final License license;

    public ResponseLicenseKey(License license) {
        Intrinsics.checkParameterIsNotNull(license, "license");
        this.license = license;
    }

    public final License getLicense() {
        return this.license;
    }
}
