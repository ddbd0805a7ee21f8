/*
 * Represents a file on disk as upload content. Each openStream call opens a new FileInputStream on
 * the file. The file size and an existence check are each computed once, on first request, through
 * kotlin Lazy delegates and then reused. Because both values are cached, a file created, deleted
 * or resized after the first query still reports its old length or validity. The constructor
 * taking a mask stands in for a default argument: the one-argument constructor passes mask 2,
 * which replaces the mime type with null.
 */
package com.fenvolia.taskerm.net;

import com.fenvolia.taskerm.util.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * A file to upload.
 */
public class FileUpload extends UploadContent {

    /**
     * A file where the upload content can come from.
     */
    private final File file;

    /**
     * @param file a file where the upload content can come from
     * @param mimeType mimetype of the content
     */
    public FileUpload(File file, String mimeType) {
        super(mimeType, null);
        this.file = file;
    }

    // Constructor used when the mime type is left at its default
    public FileUpload(File file, String mimeType, int mask, DefaultConstructorMarker marker) {
        // For example, mask 2 discards the mimeType argument and passes null, while mask 0 keeps
        // the given value.
        this(file, (mask & 2) != 0 ? (String) null : mimeType);
    }

    public FileUpload(File file) {
        this(file, null, 2, null);
    }

    @Override
    public InputStream openStream(boolean forDisplay) {
        return openFileStream(forDisplay);
    }

    public final File getFile() {
        return file;
    }

    public FileInputStream openFileStream(boolean forDisplay) {
        try {
            // A FileNotFoundException from this constructor is rethrown as is through sneakyThrow,
            // even though the method declares no checked exceptions. The throw keyword before
            // sneakyThrow is never reached, since sneakyThrow itself throws.
            return new FileInputStream(this.file);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private final Lazy streamLength$delegate = LazyKt.lazy((Function0) (new Function0() {
        @Override
        public Object invoke() {
            return this.length();
        }

        public final long length() {
            // File.length() returns 0 for a missing file, so a missing file reports length 0
            // instead of failing. Validity here rests only on exists(), not on the length.
            return FileUpload.this.getFile().length();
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
            return FileUpload.this.checkResult(FileUpload.this.getFile().exists(), "Can't upload file that doesn't exist");
        }
    }));

    @Override
    public Result isValid() {
        Lazy lazy = this.validity$delegate;
        KProperty property = delegates[1];
        return (Result) lazy.getValue();
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable, checked or not,
        // propagates unchanged.
        throw (T) thrown;
    }

    // Property references of the lazily computed values above
    static final KProperty[] delegates;

    static {
        delegates = new KProperty[]{
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FileUpload.class), "streamLength", "getStreamLength()Ljava/lang/Long;")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FileUpload.class), "isValid", "isValid()Lcom/fenvolia/taskerm/util/Result;"))
        };
    }
}
