/*
 * Parses a buffered body as JSON into the class given at construction, using the shared
 * pretty-printing Gson instance.
 */
package com.fenvolia.taskerm.util;

import kotlin.jvm.internal.Intrinsics;
import com.fenvolia.taskerm.gson.GsonHolder;

public final class ObjectReader<T> extends StreamReader<T> {
    private final Class<T> clazz;

    public T convert(byte[] bytes, String contentType) {
        Intrinsics.checkNotNullParameter(bytes, "receiver$0");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        // The bytes become text through TaskerExtensions.bytesToString rather than through a
        // charset taken from contentType, which goes unused.
        return GsonHolder.getGsonPretty().fromJson(TaskerExtensions.bytesToString(bytes), this.clazz);
    }

    public ObjectReader(Class<T> clazz) {
        super();
        Intrinsics.checkNotNullParameter(clazz, "clzz");
        this.clazz = clazz;
    }
}
