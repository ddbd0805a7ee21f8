/*
 * Streams a file through MessageDigest in fixed-size chunks and turns the digest into text with
 * HexUtil.
 */
package com.fenvolia.taskerm.util;

import net.ixletro.android.taskerm.HexUtil;
import net.ixletro.android.taskerm.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Digests of file contents.
 */
public class HashUtil {

    /** The MD5 digest of the file's contents in lower-case hex, or null when it can't be read. */
    public static String getFileMd5(File file) {
        // try-with-resources closes the stream both on success and on every exception.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // read gives -1 at the end of the file. Only the count of bytes just read is hashed,
            // so a short last chunk adds no leftover bytes from the buffer.
            while ((read = in.read(buffer)) != -1)
                md5.update(buffer, 0, read);
            return HexUtil.toHexString(md5.digest());
        } catch (Exception e) {
            Logger.logWarning("HashUtil", "getFileMd5: " + file + ": " + e);
            return null;
        }
    }
}
