/*
 * Reads an input stream as UTF-8 text, one line at a time, into a lazily created list on the
 * AsyncLineReader background thread. loadLines returns that list once the thread releases the
 * semaphore. readAll logs its failures instead of throwing them. An out-of-memory condition
 * empties the list, while any other exception leaves the lines read before it.
 */
package com.fenvolia.taskerm.stream;

import android.content.Context;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.Charsets;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.ixletro.android.taskerm.Logger;

public final class StreamLineReader extends AsyncLineReader {
    private final Context context;
    private final Lazy lines$delegate;
    private InputStream inputStream;
    static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(StreamLineReader.class), "linesSpecific", "getLinesSpecific()Ljava/util/ArrayList;"))};

    /**
     * The live list is returned rather than a copy, so it reflects any lines added later.
     */
    public List loadLines() {
        return (List) getLines();
    }

    public void readAll() {
        BufferedReader reader = null;
        try {
            InputStream stream = inputStream;
            Charset charset = Charsets.UTF_8;
            Reader streamReader = new InputStreamReader(stream, charset);
            // InputStreamReader is never a BufferedReader, so this check always wraps it in a
            // BufferedReader with an 8192-character buffer.
            reader = streamReader instanceof BufferedReader ? (BufferedReader) streamReader : new BufferedReader(streamReader, 8192);

            String output;
            // readLine strips line terminators and still returns a final line that has no trailing
            // newline; "a\nb" gives [a, b].
            while((output = reader.readLine()) != null) {
                getLines().add(output);
            }
        } catch (OutOfMemoryError e) {
            Logger.logError("StreamLineReader", "Couldn't read whole stream. Out of memory");
            // Clearing the partial result makes an out-of-memory read yield an empty list instead
            // of a truncated one.
            getLines().removeAll(getLines());
        } catch (Exception e) {
            // Because the exception is caught here, run never sees it, so getException stays null
            // for such a failure.
            Logger.logException("StreamLineReader", "Couldn't read whole stream", e);
        }
    }

    /**
     * The lazy delegate creates the list on the first call and returns that same instance
     * afterwards.
     */
    protected ArrayList<String> getLines() {
        Lazy lazy = this.lines$delegate;
        KProperty property = $$delegatedProperties[0];
        return (ArrayList) lazy.getValue();
    }

    public StreamLineReader(Context context, InputStream inputStream) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(inputStream, "inputStream");
        this.context = context;
        this.inputStream = inputStream;
        // LazyKt.lazy without a mode argument is synchronized, so the list is created only once
        // even if readAll and readLines both reach it first.
        this.lines$delegate = LazyKt.lazy(EmptyListFactory.INSTANCE);
    }
}
