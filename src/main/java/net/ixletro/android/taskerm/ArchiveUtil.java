/*
 * Two stateless helpers that never throw to their caller: listEntries reads a zip file's entry
 * names, and compress gzips a string. Both log failures and hand back an empty list or null
 * instead.
 */
package net.ixletro.android.taskerm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip archives (such as the app's own APK) and the compression of the files that App Factory is
 * sent.
 */
public class ArchiveUtil {

    private static final String TAG = "ArchiveUtil";

    /** The paths of the archive's entries in archive order; empty when it can't be read. */
    public static List<String> listEntries(File archive) {
        List<String> names = new ArrayList<>();
        // try-with-resources closes the ZipFile even when reading fails part way. In that case the
        // names read so far are still returned.
        try (ZipFile zip = new ZipFile(archive)) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); )
                names.add(entries.nextElement().getName());
        } catch (Exception e) {
            Logger.logWarning(TAG, "listEntries: " + archive + ": " + e);
        }
        return names;
    }

    /** The text as UTF-8, gzip-compressed; null if compression failed. */
    public static byte[] compress(String content) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            // The buffer is read only after the try block has closed the gzip stream, because
            // closing writes the gzip trailer; reading it earlier would give truncated data.
            gzip.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.logWarning(TAG, "compress: " + e);
            return null;
        }
        return bytes.toByteArray();
    }
}
