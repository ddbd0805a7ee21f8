/*
 * A DocumentFile backed by a content Uri: every query is passed to DocumentInfo and every change
 * to DocumentOps, along with the stored context and uri. Nothing is cached, so each getter makes a
 * new call every time. Children that are created or listed become new entries with this one as
 * their parent.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.net.Uri;

class UriFileEntry extends DocumentFile {
    private Context context;
    private Uri uri;

    UriFileEntry(DocumentFile parent, Context context, Uri uri) {
        super(parent);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public DocumentFile createFile(String mimeType, String name) {
        // Returns null when DocumentOps returns no Uri, so callers must check for null.
        Uri child = DocumentOps.createFile(context, uri, mimeType, name);
        return (child != null) ? new UriFileEntry(this, context, child) : null;
    }

    @Override
    public DocumentFile createDirectory(String name) {
        Uri child = DocumentOps.createDirectory(context, uri, name);
        return (child != null) ? new UriFileEntry(this, context, child) : null;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public String getName() {
        return DocumentInfo.getName(context, uri);
    }

    @Override
    public String getType() {
        return DocumentInfo.getType(context, uri);
    }

    @Override
    public boolean isDirectory() {
        return DocumentInfo.isDirectory(context, uri);
    }

    @Override
    public boolean isFile() {
        return DocumentInfo.isFile(context, uri);
    }

    @Override
    public long length() {
        return DocumentInfo.getSize(context, uri);
    }

    @Override
    public long lastModified() {
        return DocumentInfo.getLastModified(context, uri);
    }

    @Override
    public boolean exists() {
        return DocumentInfo.exists(context, uri);
    }

    @Override
    public boolean canRead() {
        return DocumentInfo.canRead(context, uri);
    }

    @Override
    public boolean canWrite() {
        return DocumentInfo.canWrite(context, uri);
    }

    @Override
    public DocumentFile[] listFiles() {
        // Expects a non-null array, and turns each child Uri into an entry in the same order, with
        // this entry as its parent.
        Uri[] uris = DocumentOps.listFiles(context, uri);
        DocumentFile[] files = new DocumentFile[uris.length];
        for (int i = 0; i < files.length; i++)
            files[i] = new UriFileEntry(this, context, uris[i]);
        return files;
    }
}
