/*
 * Serializable base for shared items that carries a mutable, nullable id. Equality and hash code
 * depend on the id alone, so instances of different subclasses with the same id are equal. Two
 * null ids are also equal, with hash 0. Changing the id of an instance stored in a hash set leaves
 * it under its old hash.
 */
package com.fenvolia.taskerservercommon.datashare;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public abstract class DataShareBase implements Serializable {

    private String id;

    /**
     * Mask bit 1 replaces id with null; the no-argument constructor passes 1.
     */
    public DataShareBase(String str, int i, DefaultConstructorMarker gVar) {
        this((i & 1) != 0 ? null : str);
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String str) {
        this.id = str;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataShareBase && Intrinsics.areEqual((Object) ((DataShareBase) other).id, (Object) id);
    }

    @Override
    public int hashCode() {
        String str = this.id;
        return str != null ? str.hashCode() : 0;
    }

    public DataShareBase(String id) {
        this.id = id;
    }

    public DataShareBase() {
        this(null, 1, null);
    }
}
