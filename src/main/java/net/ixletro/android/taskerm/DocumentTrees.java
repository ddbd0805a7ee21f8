package net.ixletro.android.taskerm;

import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Document tree URIs of the Storage Access Framework (API 21 and later).
 */
public class DocumentTrees {

    /** The document id of the tree that a tree URI names; throws when the URI isn't a tree. */
    public static String getTreeDocumentId(Uri treeUri) {
        return DocumentsContract.getTreeDocumentId(treeUri);
    }

    /** The URI of a tree's root document, through which its children are reached. */
    public static Uri treeDocumentUri(Uri treeUri) {
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, getTreeDocumentId(treeUri));
    }
}
