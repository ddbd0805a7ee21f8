/*
 * Decodes a fully buffered response body into an Android Bitmap, after the StreamReader base has
 * already read the whole stream into bytes.
 */
package com.fenvolia.taskerm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapReader extends StreamReader {

    public Bitmap convert(byte[] bytes, String contentType) {
        Intrinsics.checkNotNullParameter(bytes, "receiver$0");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        // BitmapFactory returns null when the bytes are not a decodable image, and that case is
        // turned into an exception; contentType is checked but never used.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new RuntimeException("Invalid Bitmap from stream");
        } else {
            return bitmap;
        }
    }
}
