/*
 * Gives one abstract file-like node API over two backends: a plain java.io.File through
 * LocalFileDocument, and a document tree URI through UriFileEntry on API 21 and above. Each node
 * keeps the parent it was created with, and the factory roots have a null parent. findChild works
 * on top of the subclass's listFiles, and getTreeDocId extracts a tree document id without
 * throwing.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.File;

public abstract class DocumentFile {
    private final DocumentFile parent;

    /**
     * Returns null below API 21, or when DocumentTrees throws. In that case it logs the caller tag
     * source and the URI instead of propagating the exception.
     */
    public static String getTreeDocId(Uri uri, String source) {
        String docIdString = null;
        if (AppUtil.getSdkVersion() >= 21) {
            try {
                docIdString = DocumentTrees.getTreeDocumentId(uri);
            } catch (Exception e) {
                Logger.logInfo("DocumentFile", "getTreeDocId: caller: " + source + " uri: " + uri + ": " + e.getMessage());
            }
        }
        return docIdString;
    }

    DocumentFile(DocumentFile parent) {
        this.parent = parent;
    }

    public abstract Uri getUri();

    public abstract String getName();

    public abstract String getType();

    public abstract boolean canRead();

    public abstract boolean canWrite();

    public abstract long length();

    public abstract long lastModified();

    public abstract boolean exists();

    public abstract boolean isDirectory();

    public abstract boolean isFile();

    public abstract DocumentFile[] listFiles();

    public abstract DocumentFile createDirectory(String name);

    public abstract DocumentFile createFile(String mimeType, String displayName);

    public static DocumentFile fromFile(File file) {
        return new LocalFileDocument(null, file);
    }

    /**
     * Returns null below API 21, so callers must check. On API 21 and above the tree URI is first
     * converted with DocumentTrees.treeDocumentUri.
     */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        if (Build.VERSION.SDK_INT >= 21) {
            return new UriFileEntry(
                    null,
                    context,
                    DocumentTrees.treeDocumentUri(treeUri));
        } else {
            return null;
        }
    }

    public DocumentFile getParent() {
        return parent;
    }

    /**
     * Scans listFiles linearly, matching the name exactly and case-sensitively, and returns the
     * first match or null. childName must not be null because equals is called on it.
     */
    public DocumentFile findChild(String childName) {
        for (DocumentFile df : listFiles())
            if (childName.equals(df.getName())) return df;
        return null;
    }
}
