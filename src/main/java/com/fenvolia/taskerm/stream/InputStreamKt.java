/*
 * Creates a StreamLineReader over the given stream and starts its background read before
 * returning. The caller can therefore call readLines right away and block until every line has
 * been read.
 */
package com.fenvolia.taskerm.stream;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;

public final class InputStreamKt {
    public static final StreamLineReader startLineReader(InputStream receiver$0, Context context) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");
        Intrinsics.checkParameterIsNotNull(context, "context");
        StreamLineReader streamReader = new StreamLineReader(context, receiver$0);
        streamReader.start();
        return streamReader;
    }
}
