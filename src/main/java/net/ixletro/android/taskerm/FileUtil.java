package net.ixletro.android.taskerm;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File operations that go through the Storage Access Framework where the app can't reach a file
 * directly but the user granted it a document tree (of the external storage provider) that holds
 * the file.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
    private static final String PRIMARY_VOLUME = "primary";
    private static final String STORAGE_ROOT = "/storage/";

    /**
     * Labels are returned in this order, so an index into the result names the matching sort
     * order.
     */
    private static final int[] sortLabelIds = {
            R.string.ml_sort_alpha_caseless,
            R.string.ml_sort_alpha_caseless_reverse,
            R.string.ml_sort_age_newest_first,
            R.string.ml_sort_age_oldest_first
    };

    /** Labels of the orders that List Files can sort by. */
    public static String[] getChoiceLabels(Resources res) {
        return ResourceStrings.getStrings(res, sortLabelIds);
    }

    /** The document id that the external storage provider gives a file, or null off its volumes. */
    static String toDocumentId(File file) {
        // With P as the primary storage directory, P gives "primary:" and P/Download/a.txt gives
        // "primary:Download/a.txt". Under /storage/, /storage/card/Music/x.mp3 gives
        // "card:Music/x.mp3" and /storage/card gives "card:".
        String path = file.getAbsolutePath();
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path.equals(primary))
            return PRIMARY_VOLUME + ":";
        // The trailing slash keeps a sibling such as P2 from being read as a path inside P.
        if (path.startsWith(primary + "/"))
            return PRIMARY_VOLUME + ":" + path.substring(primary.length() + 1);
        if (path.startsWith(STORAGE_ROOT)) {
            String rest = path.substring(STORAGE_ROOT.length());
            int slash = rest.indexOf('/');
            return (slash == -1) ? rest + ":" : rest.substring(0, slash) + ":" + rest.substring(slash + 1);
        }
        return null;
    }

    /** The file system path of a document of the external storage provider, else null. */
    static String getDocumentPath(Uri documentUri) {
        if (!EXTERNAL_STORAGE_AUTHORITY.equals(documentUri.getAuthority()))
            return null;
        String docId = DocumentsContract.getDocumentId(documentUri);
        int colon = (docId == null) ? -1 : docId.indexOf(':');
        if (colon == -1)
            return null;
        String volume = docId.substring(0, colon);
        String rel = docId.substring(colon + 1);
        String root = PRIMARY_VOLUME.equals(volume) ?
                Environment.getExternalStorageDirectory().getAbsolutePath() : STORAGE_ROOT + volume;
        return rel.isEmpty() ? root : root + "/" + rel;
    }

    /** A persisted tree permission that covers the file, with write access if asked, or null. */
    private static Uri getTreeUriFor(Context context, File file, boolean forWrite) {
        // Persisted tree grants are queried only from SDK level 21 on; below that, every file
        // counts as not covered by a tree.
        if (Build.VERSION.SDK_INT < 21)
            return null;
        String docId = toDocumentId(file);
        if (docId == null)
            return null;
        // The first matching grant is used, so when trees overlap, the order of the persisted list
        // decides which one.
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            Uri treeUri = permission.getUri();
            // Skips grants from other providers, grants without read access, and, when writing,
            // grants without write access.
            if (!EXTERNAL_STORAGE_AUTHORITY.equals(treeUri.getAuthority()) || !permission.isReadPermission()
                    || (forWrite && !permission.isWritePermission()))
                continue;
            String treeId = DocumentFile.getTreeDocId(treeUri, TAG);
            // A tree covers its own id. A volume root such as "primary:" covers everything on that
            // volume, and any other tree covers what lies below it after a slash. So tree
            // "primary:Download" covers "primary:Download/a.txt" but not "primary:Downloads".
            if ((treeId != null) && (docId.equals(treeId) || (treeId.endsWith(":") && docId.startsWith(treeId))
                    || docId.startsWith(treeId + "/")))
                return treeUri;
        }
        return null;
    }

    /** Whether the file can be reached only through a granted document tree. */
    public static boolean needsSaf(Context context, File file, boolean forWrite) {
        boolean direct;
        if (forWrite) {
            File parent = file.getParentFile();
            // A file that does not exist yet counts as writable when its parent folder is
            // writable.
            direct = file.exists() ? file.canWrite() : ((parent != null) && parent.canWrite());
        } else
            direct = file.canRead();
        // Gives false both for files reachable directly and for files no grant covers, so callers
        // fall back to java.io for them.
        return !direct && (getTreeUriFor(context, file, forWrite) != null);
    }

    /** The path segments of the file below the root of the tree. */
    private static List<String> getSegmentsInTree(Uri treeUri, File file) {
        // Callers pass a tree that getTreeUriFor matched for this file, so the document id starts
        // with the tree id and the remainder can be split.
        String treeId = DocumentFile.getTreeDocId(treeUri, TAG);
        String docId = toDocumentId(file);
        String rel = docId.substring(treeId.length());
        List<String> segments = new ArrayList<>();
        // Empty pieces are dropped. Tree "primary:" with file "primary:A/b" gives [A, b]; tree
        // "primary:A" gives [b] from "/b"; the tree root itself gives no segments.
        for (String segment : rel.split("/"))
            if (!segment.isEmpty())
                segments.add(segment);
        return segments;
    }

    /** The document that stands for the file in a granted tree, or null when there is none. */
    private static DocumentFile findDocument(Context context, File file) {
        // Looking a document up needs only a read grant.
        Uri treeUri = getTreeUriFor(context, file, false);
        if (treeUri == null)
            return null;
        DocumentFile doc = DocumentFile.fromTreeUri(context, treeUri);
        for (String segment : getSegmentsInTree(treeUri, file)) {
            // A segment that cannot be found ends the walk with null.
            if (doc == null)
                break;
            doc = doc.findChild(segment);
        }
        return doc;
    }

    /**
     * The document for the file in a granted tree, creating the missing directories and, unless
     * it exists, the file itself (a directory when isDirectory) under fileName, or the file's own
     * name when fileName is empty. Null when no tree holds the file or the provider refused.
     */
    public static DocumentFile getDocumentFile(Context context, File file, boolean isDirectory, String mimeType, String fileName) {
        // Needs a grant with write access, unlike findDocument.
        Uri treeUri = getTreeUriFor(context, file, true);
        if (treeUri == null)
            return null;
        DocumentFile doc = DocumentFile.fromTreeUri(context, treeUri);
        List<String> segments = getSegmentsInTree(treeUri, file);
        for (int i = 0; (i < segments.size()) && (doc != null); i++) {
            boolean last = (i == segments.size() - 1);
            // fileName replaces only the last segment's name. When the file is the tree root there
            // are no segments, and the root document is returned as it is.
            String name = (last && !TextUtils.isEmpty(fileName)) ? fileName : segments.get(i);
            DocumentFile child = doc.findChild(name);
            if (child == null) {
                // Intermediate segments are always created as folders. The last one is a folder
                // only when isDirectory; otherwise it is a file whose MIME type falls back to one
                // derived from the file.
                if (!last || isDirectory)
                    child = doc.createDirectory(name);
                else
                    child = doc.createFile(TextUtils.isEmpty(mimeType) ? AppUtil.getMimeType(file) : mimeType, name);
            }
            // If the provider refuses a create, doc becomes null, the loop stops, and null is
            // returned.
            doc = child;
        }
        return doc;
    }

    public static OutputStream openOutputStream(ContentResolver resolver, DocumentFile documentFile) throws FileNotFoundException {
        // Turns a missing document, which getDocumentFile returns on failure, into the exception
        // that callers of an output stream already handle.
        if (documentFile == null)
            throw new FileNotFoundException("no document to write to");
        return resolver.openOutputStream(documentFile.getUri());
    }

    /** Keeps the read and write access that a picker granted to the Uri over restarts. */
    public static void persistUriPermission(ContentResolver resolver, Uri uri, int flags, boolean logFailure) {
        try {
            // Only the read and write bits of flags are passed on; any other grant flags in a
            // picker result are dropped.
            resolver.takePersistableUriPermission(uri,
                    flags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        } catch (SecurityException e) {
            // A refused grant is not rethrown, so callers carry on without the persisted access.
            if (logFailure)
                Logger.logWarning(TAG, "persistUriPermission: " + uri + ": " + e.getMessage());
        }
    }

    public static boolean exists(Context context, File file) {
        // Each query here asks needsSaf first. A covered document that cannot be found reads as
        // absent, size 0 or time 0 rather than failing.
        return needsSaf(context, file, false) ? (findDocument(context, file) != null) : file.exists();
    }

    public static boolean isDirectory(Context context, File file) {
        if (needsSaf(context, file, false)) {
            DocumentFile doc = findDocument(context, file);
            return (doc != null) && doc.isDirectory();
        }
        return file.isDirectory();
    }

    public static long getSize(Context context, File file) {
        if (needsSaf(context, file, false)) {
            DocumentFile doc = findDocument(context, file);
            return (doc == null) ? 0 : doc.length();
        }
        return file.length();
    }

    /** Milliseconds since the epoch, 0 when unknown. */
    public static long getModifiedTime(Context context, File file) {
        if (needsSaf(context, file, false)) {
            DocumentFile doc = findDocument(context, file);
            return (doc == null) ? 0 : doc.lastModified();
        }
        return file.lastModified();
    }

    /** The names of the directory's entries that the filter accepts (all when null), or null. */
    public static String[] listFiles(Context context, File dir, FilenameFilter filter) {
        // Folders reachable directly or not covered by a tree use File.list, which gives null for
        // a missing or unreadable folder.
        if (!needsSaf(context, dir, false))
            return dir.list(filter);
        DocumentFile doc = findDocument(context, dir);
        if ((doc == null) || !doc.isDirectory())
            return null;
        List<String> names = new ArrayList<>();
        for (DocumentFile child : doc.listFiles()) {
            String name = child.getName();
            // The filter sees the java.io folder, not the document, and children without a name
            // are skipped.
            if ((name != null) && ((filter == null) || filter.accept(dir, name)))
                names.add(name);
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Copies a file, through granted document trees where needed when a context is given, and
     * deletes the source afterwards when deleteSource is set.
     */
    public static boolean copyFile(Context context, File from, File to, boolean deleteSource) {
        try {
            InputStream in;
            // Without a context, both ends use plain file streams.
            if ((context != null) && needsSaf(context, from, false)) {
                DocumentFile doc = findDocument(context, from);
                if (doc == null)
                    throw new FileNotFoundException(from.toString());
                in = context.getContentResolver().openInputStream(doc.getUri());
            } else
                in = new FileInputStream(from);

            OutputStream out;
            // The target needs a write grant. getDocumentFile creates the file and its folders,
            // and a null result surfaces as a FileNotFoundException that the catch below handles.
            if ((context != null) && needsSaf(context, to, true))
                out = openOutputStream(context.getContentResolver(), getDocumentFile(context, to, false, null, null));
            else
                out = new FileOutputStream(to);

            // When the copy fails, both streams are closed here and the source is kept.
            if (!AppUtil.copyStream(in, out)) {
                AppUtil.closeInputStream(in);
                AppUtil.closeOutputStream(out);
                return false;
            }
        } catch (Exception e) {
            // Any failure opening either end is logged and reported as false before the source is
            // touched.
            Logger.logWarning(TAG, "copyFile: " + from + " -> " + to + ": " + e);
            return false;
        }
        // The source is removed only after a complete copy. A failed delete leaves the copy in
        // place but still returns false.
        if (deleteSource && !deleteSourceFile(context, from)) {
            Logger.logWarning(TAG, "copyFile: couldn't delete source " + from);
            return false;
        }
        return true;
    }

    /** Deletes the file, through a granted document tree where needed when a context is given. */
    private static boolean deleteSourceFile(Context context, File file) {
        // Deleting needs write access, so the write check decides between File.delete and the
        // provider.
        if ((context == null) || !needsSaf(context, file, true))
            return file.delete();
        DocumentFile doc = findDocument(context, file);
        try {
            // The document is located through a read grant. A provider error on delete is logged
            // and returned as false.
            return (doc != null) && DocumentsContract.deleteDocument(context.getContentResolver(), doc.getUri());
        } catch (Exception e) {
            Logger.logWarning(TAG, "deleteSourceFile: " + file + ": " + e);
            return false;
        }
    }
}
