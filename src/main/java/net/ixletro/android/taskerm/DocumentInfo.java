package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

/**
 * Properties of a single Storage Access Framework document, each read from its provider on every
 * call.
 */
public class DocumentInfo {

    private static final String TAG = "DocumentInfo";

    private static String queryString(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
            if ((cursor != null) && cursor.moveToFirst() && !cursor.isNull(0))
                return cursor.getString(0);
        } catch (Exception e) {
            Logger.logWarning(TAG, "query " + column + ": " + uri + ": " + e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private static long queryLong(Context context, Uri uri, String column) {
        String value = queryString(context, uri, column);
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                Logger.logWarning(TAG, "query " + column + ": " + uri + ": not a number: " + value);
            }
        }
        return 0;
    }

    public static String getType(Context context, Uri uri) {
        return queryString(context, uri, DocumentsContract.Document.COLUMN_MIME_TYPE);
    }

    /** A document exists when its provider returns a row for it. */
    public static boolean exists(Context context, Uri uri) {
        return queryString(context, uri, DocumentsContract.Document.COLUMN_DOCUMENT_ID) != null;
    }

    public static String getName(Context context, Uri uri) {
        return queryString(context, uri, DocumentsContract.Document.COLUMN_DISPLAY_NAME);
    }

    /** The file system path of a document of the external storage provider, else null. */
    public static String getPath(Context context, Uri uri) {
        return FileUtil.getDocumentPath(uri);
    }

    public static boolean isDirectory(Context context, Uri uri) {
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(getType(context, uri));
    }

    public static boolean isFile(Context context, Uri uri) {
        String type = getType(context, uri);
        return !TextUtils.isEmpty(type) && !DocumentsContract.Document.MIME_TYPE_DIR.equals(type);
    }

    public static long getSize(Context context, Uri uri) {
        return queryLong(context, uri, DocumentsContract.Document.COLUMN_SIZE);
    }

    public static long getLastModified(Context context, Uri uri) {
        return queryLong(context, uri, DocumentsContract.Document.COLUMN_LAST_MODIFIED);
    }

    /** Readable when this app holds read permission on it and the provider reports a type. */
    public static boolean canRead(Context context, Uri uri) {
        return (context.checkCallingOrSelfUriPermission(uri, android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
                == PackageManager.PERMISSION_GRANTED) && !TextUtils.isEmpty(getType(context, uri));
    }

    /**
     * Writable when this app holds write permission and the provider lets it delete the document,
     * write a file, or create children in a directory.
     */
    public static boolean canWrite(Context context, Uri uri) {
        if (context.checkCallingOrSelfUriPermission(uri, android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                != PackageManager.PERMISSION_GRANTED)
            return false;
        String type = getType(context, uri);
        if (TextUtils.isEmpty(type))
            return false;
        long flags = queryLong(context, uri, DocumentsContract.Document.COLUMN_FLAGS);
        if ((flags & DocumentsContract.Document.FLAG_SUPPORTS_DELETE) != 0)
            return true;
        if (DocumentsContract.Document.MIME_TYPE_DIR.equals(type))
            return (flags & DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE) != 0;
        return (flags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0;
    }
}
