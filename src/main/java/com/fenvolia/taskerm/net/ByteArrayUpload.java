/*
 * Wraps an in-memory byte array as upload content. Each openStream call hands out a new
 * ByteArrayInputStream over the same array, so every caller reads from the start without
 * rewinding. The stream length and the validity result are each computed on first request through
 * kotlin Lazy delegates and then reused. Validity reads the cached length, so a zero-length array
 * gives an error result built by checkResult.
 */
package com.fenvolia.taskerm.net;

import com.fenvolia.taskerm.util.Result;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * A simple upload where the contents of the byte array are used to upload the data.
 */
public class ByteArrayUpload extends UploadContent {


    /**
     * The bytes used for the upload.
     */
    private final byte[] bytes;

    /**
     * @param bytes byte array used for the upload
     * @param mimeType mimetype of the content
     */
    public ByteArrayUpload(byte[] bytes, String mimeType) {
        // The mime type is passed through unchanged and may be null, as StringUpload's shorter
        // constructor shows.
        super(mimeType, null);
        this.bytes = bytes;
    }

    @Override
    public InputStream openStream(boolean forDisplay) {
        return newByteStream(forDisplay);
    }

    public final byte[] getBytes() {
        return bytes;
    }

    /**
     * The forDisplay flag is not read. ByteArrayInputStream wraps the array without copying it, so
     * later changes to the array show in streams opened afterwards.
     */
    public ByteArrayInputStream newByteStream(boolean forDisplay) {
        byte[] bytes = this.bytes;
        return new ByteArrayInputStream(bytes);
    }

    private final Lazy streamLength$delegate = LazyKt.lazy((Function0) (new Function0() {
        @Override
        public Object invoke() {
            return this.length();
        }

        public final long length() {
            // The length is cached on first access. The array reference is final, so the cached
            // value stays equal to the array's size.
            return (long) ByteArrayUpload.this.getBytes().length;
        }
    }));

    @Override
    public Long getStreamLength() {
        Lazy lazy = this.streamLength$delegate;
        KProperty property = delegates[0];
        return (Long) lazy.getValue();
    }

    private final Lazy validity$delegate = LazyKt.lazy((Function0) (new Function0() {
        @Override
        public Object invoke() {
            return this.check();
        }

        public final Result check() {
            // checkResult receives false for a length of 0, giving the error "Can't upload empty
            // content", and true for any length of 1 or more.
            return ByteArrayUpload.this.checkResult(ByteArrayUpload.this.getStreamLength() > 0L, "Can't upload empty content");
        }
    }));

    @Override
    public Result isValid() {
        Lazy lazy = this.validity$delegate;
        KProperty property = delegates[1];
        return (Result) lazy.getValue();
    }

    // Property references of the lazily computed values above
    static final KProperty[] delegates;

    static {
        delegates = new KProperty[]{
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ByteArrayUpload.class), "streamLength", "getStreamLength()Ljava/lang/Long;")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ByteArrayUpload.class), "isValid", "isValid()Lcom/fenvolia/taskerm/util/Result;"))
        };
    }
}
