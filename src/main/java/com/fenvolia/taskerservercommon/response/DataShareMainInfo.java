/*
 * Mutable summary of one data share, the element type of DataShareMainInfos. url is the only
 * guarded field: both the constructor and setUrl reject null, so it is never null once built.
 * Every other field, including the boxed counts and the flag, may be null. No equals is defined,
 * so list lookups match by instance.
 */
package com.fenvolia.taskerservercommon.response;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerservercommon.datashare.DataShareType;

import java.util.HashSet;

public final class DataShareMainInfo {
    private String id;
    private Boolean isPublic;
    private String name;
    /**
     * A HashSet, so duplicate tags collapse into one and insertion order is not kept.
     */
    private HashSet<String> tags;
    private Integer downloads;
    private Integer views;
    private DataShareType type;
    private String url;

    /**
     * The parameter order differs from the field order, and callers must pass arguments in this
     * order. For example, views comes before downloads and url comes before tags.
     */
    public DataShareMainInfo(String id, DataShareType type, String name, Boolean isPublic, Integer views, Integer downloads, String url, HashSet<String> tags) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        this.id = id;
        this.type = type;
        this.name = name;
        this.isPublic = isPublic;
        this.views = views;
        this.downloads = downloads;
        this.url = url;
        this.tags = tags;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final DataShareType getType() {
        return this.type;
    }

    public final void setType(DataShareType type) {
        this.type = type;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * The accessors for isPublic are named getPublic and setPublic, so bean-style mapping sees a
     * property called public.
     */
    public final Boolean getPublic() {
        return this.isPublic;
    }

    public final void setPublic(Boolean isPublic) {
        this.isPublic = isPublic;
    }

    public final Integer getViews() {
        return this.views;
    }

    public final void setViews(Integer views) {
        this.views = views;
    }

    public final Integer getDownloads() {
        return this.downloads;
    }

    public final void setDownloads(Integer downloads) {
        this.downloads = downloads;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        // Rejects null with an exception, which keeps url non-null after construction.
        Intrinsics.checkParameterIsNotNull(url, "<set-?>");
        this.url = url;
    }

    /**
     * Returns the stored set itself, so any change the caller makes alters this object's tags.
     */
    public final HashSet<String> getTags() {
        return this.tags;
    }

    public final void setTags(HashSet<String> tags) {
        this.tags = tags;
    }
}
