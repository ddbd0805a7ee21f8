/*
 * Decodes buffered bytes into a String using the charset named by the content type.
 */
package com.fenvolia.taskerm.util;

import java.nio.charset.Charset;

import kotlin.jvm.internal.Intrinsics;
import net.ixletro.android.taskerm.AppUtil;

public final class TextReader extends StreamReader {

    public String convert(byte[] bytes, String contentType) {
        Intrinsics.checkNotNullParameter(bytes, "receiver$0");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        // AppUtil.parseCharset picks the charset; a null result fails the next check with an
        // exception instead of decoding.
        Charset charset = AppUtil.parseCharset(contentType);
        Intrinsics.checkNotNullExpressionValue(charset, "Utils.contentTypeToCharset(contentType)");
        return new String(bytes, charset);
    }
}
