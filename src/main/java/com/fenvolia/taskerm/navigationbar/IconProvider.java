/*
 * A content provider that serves icon images by URI; only openAssetFile does real work.
 * openAssetFile takes the first path segment as the source type (app, file, task or cache) and
 * joins the remaining segments back into the value. It then asks the matching IconSource first for
 * a file and then for a thumbnail bitmap. A thumbnail of at most 65535 bytes is streamed through a
 * pipe, and a larger one is written to a cached image file. IconUris builds the URIs in the shape
 * this method parses.
 */
package com.fenvolia.taskerm.navigationbar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.fenvolia.taskerm.bitmap.BitmapUtils;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.TextUtils2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import kotlin.NotImplementedError;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IconProvider extends ContentProvider {
    /**
     * Shared URI builder, also used by the static appUri.
     */
    public static final IconUris URIS = new IconUris(null);

    @Override
    public int delete(Uri p0, String p1, String[] p2) {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }

    @Override
    public String getType(Uri p0) {
        // Every URI reports the same generic binary type, whatever image it serves.
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri p0, ContentValues p1) {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }

    @Override
    public boolean onCreate() {
        // Nothing needs setting up here, because sources are created per request.
        return true;
    }

    @Override
    public Cursor query(Uri p0, String[] p1, String p2, String[] p3, String p4) {
        return null;
    }

    @Override
    public int update(Uri p0, ContentValues p1, String p2, String[] p3) {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }

    /**
     * A string switch: each case value is the hash code of the string that equals then checks, so
     * a hash collision cannot pick the wrong source. A new instance is made on every call. Unknown
     * types give null, which makes openAssetFile return null.
     */
    private final IconSource getIconSource(String type) {
        switch (type.hashCode()) {
            case 96801:
                if (type.equals("app")) {
                    return (IconSource) new AppIconSource();
                }
                break;
            case 3143036:
                if (type.equals("file")) {
                    return (IconSource) new FileIconSource();
                }
                break;
            case 3552645:
                if (type.equals("task")) {
                    return (IconSource) new TaskIconSource();
                }
                break;
            case 94416770:
                if (type.equals("cache")) {
                    return (IconSource) new CacheIconSource();
                }
                break;
        }
        return null;
    }

    public static final String appUri(String uri) {
        return URIS.appUri(uri);
    }

    public static final class IconUris {
        private IconUris() {
        }

        /**
         * A null value gives a null URI rather than a string that contains null.
         */
        private final String buildUriOrNull(String type, String uri) {
            return uri != null ? buildUri(type, uri) : null;
        }

        /**
         * The result is the provider authority followed by two slashes, the type, a slash and the
         * value, which is appended without escaping.
         */
        private final String buildUri(String type, String uri) {
            StringBuilder sb = new StringBuilder();
            sb.append("content://");
            sb.append("net.ixletro.android.taskerm.iconprovider");
            sb.append("/");
            sb.append("/");
            sb.append(type);
            sb.append("/");
            sb.append(uri);
            return sb.toString();
        }

        public final String taskUri(String name) {
            return buildUriOrNull("task", name);
        }

        public final String fileUri(File file) {
            String absolutePath;
            String path = (file == null || (absolutePath = file.getAbsolutePath()) == null) ? null : TextUtils2.removePrefix(absolutePath, "file://");
            return buildUriOrNull("file", path);
        }

        /**
         * A null path gives null. Otherwise the path goes through File, so a relative path becomes
         * absolute.
         */
        public final String fileUriFromPath(String path) {
            return path != null ? fileUri(new File(path)) : null;
        }

        public final String appUri(String uri) {
            return buildUriOrNull("app", uri);
        }

        /**
         * The value is subFolder/fileName, or just fileName when subFolder is null. Unlike the
         * other builders it never returns null, and CacheIconSource later resolves this value
         * under the cache directory.
         */
        public final String cacheUri(String fileName, String subFolder) {


            String uri = subFolder != null ? subFolder + "/" + fileName : fileName;
            return buildUri("cache", uri);
        }

        /**
         * Used only to create URIS; the marker argument is ignored.
         */
        public IconUris(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            Context context = getContext();
            if (context == null) {
                return null;
            }
            Context context2 = context;
            List<String> paths = uri.getPathSegments();
            String iconProviderName = paths.get(0);
            // Drops the type segment and joins the rest with slashes and no limit, so values that
            // contain slashes survive intact.
            String externalPath = CollectionsKt.joinToString((Iterable) CollectionsKt.drop((Iterable) paths, 1), (CharSequence) "/", "", "", -1, "...", null);

            IconSource iconSource = getIconSource(iconProviderName);
            if (iconSource != null) {
                File file = iconSource.loadFile(context2, externalPath);
                if (file != null) {
                    return toAssetFileDescriptor(file);
                }
            }
            if (iconSource != null) {
                Bitmap bitmap = iconSource.loadThumbnail(context2, externalPath);

                if (bitmap != null) {
                    // Index 1 is the write end, which this method fills and closes; index 0 is the
                    // read end handed to the caller.
                    ParcelFileDescriptor[] parcelFileDescriptorArr = ParcelFileDescriptor.createPipe();
                    ParcelFileDescriptor.AutoCloseOutputStream outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(parcelFileDescriptorArr[1]);
                    byte[] bytes = BitmapUtils.toBytes(bitmap);
                    // Larger images would not fit in the pipe buffer, so they are served from a file
                    if (bytes.length > 65535) {
                        return toAssetFileDescriptor(TaskerExtensions.getCachedImageFile(bytes, context2));
                    }
                    InputStream byteStream = new ByteArrayInputStream(bytes);
                    ByteStreamsKt.copyTo(byteStream, outputStream, 8192);
                    outputStream.flush();
                    // Closing the write end marks the end of the stream for the reader, which is
                    // given no length.
                    outputStream.close();
                    // A length of -1 means the length is unknown, so the caller reads until end of
                    // stream.
                    return new AssetFileDescriptor(parcelFileDescriptorArr[0], 0, -1);
                }
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private final AssetFileDescriptor toAssetFileDescriptor(File file) throws FileNotFoundException {
        // The declared length is the file's current size, starting at offset 0.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, 268435456), 0, file.length());
    }

    /**
     * Rethrows any Throwable, checked ones included, without wrapping it. The return type exists
     * only so that callers can write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
