/*
 * Adds a required non-null url to DataShareInfo. The superclass checks id and type before the url
 * check runs, so a null id fails first.
 */
package com.fenvolia.taskerservercommon.datashare;

import kotlin.jvm.internal.Intrinsics;

/**
 * A share's info together with the link that opens it.
 */
public final class DataShareInfoWithUrl extends DataShareInfo {
    private final String url;

    public DataShareInfoWithUrl(String id, DataShareType type, String name, String description, String icon, String url) {
        super(id, type, name, description, icon);
        Intrinsics.checkNotNullParameter(url, "url");
        this.url = url;
    }

    public final String getUrl() {
        return this.url;
    }
}
