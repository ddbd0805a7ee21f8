/*
 * Holds one license as three mutable, nullable strings: a key, an Android id and a name. The
 * shorter constructors all go through the masked constructor, which swaps each argument whose bit
 * is set for null, so any field left out ends up null. License does not override equals, so two
 * License objects are equal only when they are the same instance.
 */
package com.fenvolia.taskerservercommon.license;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class License {
    private String key;
    private String androidId;
    private String name;

    public License(String key, String androidId, String name) {
        this.key = key;
        this.androidId = androidId;
        this.name = name;
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public License(String key, String androidId, String name, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? (String) null : key, (mask & 2) != 0 ? (String) null : androidId, (mask & 4) != 0 ? (String) null : name);
    }

    public final String getKey() {
        return this.key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getAndroidId() {
        return this.androidId;
    }

    public final void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Mask 7 sets bits 1, 2 and 4, so all three fields become null.
     */
    public License() {
        this((String) null, (String) null, (String) null, 7, null);
    }

    /**
     * Mask 6 sets bits 2 and 4, so key is kept while androidId and name become null.
     */
    public License(String key) {
        this(key, (String) null, (String) null, 6, null);
    }

    /**
     * Mask 4 sets only bit 4, so just name becomes null.
     */
    public License(String key, String androidId) {
        this(key, androidId, (String) null, 4, null);
    }
}
