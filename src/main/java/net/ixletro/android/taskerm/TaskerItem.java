/*
 * Declares what every shareable item (task, profile or project) provides: a kind name and a name,
 * a description built against the data store, its attached share data, and a packed storage
 * string.
 */
package net.ixletro.android.taskerm;

import android.content.Context;

import com.fenvolia.taskerm.datashare.export.ShareData;

/**
 * An item that the user can share, export and import on its own: a task, a profile or a project.
 */
public interface TaskerItem {
    /** The kind of the item as shown to the user, such as "Task". */
    String getTypeName();
    String getName();
    String describe(Context c, TaskerDataStore data);
    ShareData getShareData();
    void setShareData(ShareData shareData);
    /** The item packed as a storage string, ready to be shared. */
    String getPackedData();
}
