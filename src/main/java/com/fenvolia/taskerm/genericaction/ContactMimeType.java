/*
 * Enumerates contact directory content types, each constant holding the Android MIME string that
 * getMimeType returns.
 */
package com.fenvolia.taskerm.genericaction;

import kotlin.jvm.internal.Intrinsics;

public enum ContactMimeType {

    Contact("vnd.android.cursor.dir/contact"),
    Person("vnd.android.cursor.dir/person"),
    Phonev2("vnd.android.cursor.dir/phone_v2"),
    PostalAddressV2("vnd.android.cursor.dir/postal-address_v2"),
    PostalAddress("vnd.android.cursor.dir/postal-address"),
    Emailv2("vnd.android.cursor.dir/email_v2"),
    Group("vnd.android.cursor.dir/group"),
    ;

    /**
     * Set once from the constructor argument, which must be non-null.
     */
    private final String mimeType;

    ContactMimeType(String type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        mimeType = type;
    }

    public final String getMimeType() {
        return mimeType;
    }


}
