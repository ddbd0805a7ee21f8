package net.ixletro.android.taskerm;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes to Storage Access Framework documents inside a tree: new files and directories, and the
 * listing of a directory's children.
 */
public class DocumentOps {

    private static final String TAG = "DocumentOps";

    /** The new document's URI, or null when the provider refused. */
    public static Uri createFile(Context context, Uri parentUri, String mimeType, String name) {
        try {
            return DocumentsContract.createDocument(context.getContentResolver(), parentUri, mimeType, name);
        } catch (Exception e) {
            Logger.logWarning(TAG, "createFile: " + parentUri + " / " + name + ": " + e);
            return null;
        }
    }

    public static Uri createDirectory(Context context, Uri parentUri, String name) {
        return createFile(context, parentUri, DocumentsContract.Document.MIME_TYPE_DIR, name);
    }

    /** The children of a directory in the tree, in the provider's order; empty on failure. */
    public static Uri[] listFiles(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        List<Uri> children = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(childrenUri, new String[] { DocumentsContract.Document.COLUMN_DOCUMENT_ID }, null, null, null);
            if (cursor != null)
                while (cursor.moveToNext())
                    children.add(DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0)));
        } catch (Exception e) {
            Logger.logWarning(TAG, "listFiles: " + uri + ": " + e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return children.toArray(new Uri[children.size()]);
    }
}
