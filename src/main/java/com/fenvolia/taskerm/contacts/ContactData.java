/*
 * Holds one row of the contacts data table. Gson builds it from a query row serialized to JSON, so
 * the field names must match the column names. Helpers turn the row's _id into a data content URI
 * and find the first activity that can open that URI. ContactQueries creates these objects and
 * groups them by mime type.
 */
package com.fenvolia.taskerm.contacts;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.annotation.Keep;

import kotlin.collections.CollectionsKt;

import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.TextUtils2;

// Field names match the contacts provider columns and are filled in from JSON.
@Keep
public final class ContactData {
    /**
     * Appended as-is to the data URI; a null id produces a URI ending in "null".
     */
    private final String _id;
    private final String display_name;
    private final String mimetype;

    public ContactData(String _id, String display_name, String mimetype) {
        this._id = _id;
        this.display_name = display_name;
        this.mimetype = mimetype;
    }

    public final String getName() {
        return display_name;
    }

    public final String getMimeType() {
        return mimetype;
    }

    public final boolean isKnownMimeType() {
        return TaskerExtensions.containsAny(getMimeType(), new Object[]{ContactQueries.getExcludedMimeTypes()});
    }

    /**
     * Throws instead of returning null when parsing fails, so getApp and every caller get an
     * exception rather than a null Uri.
     */
    public final Uri getContactUri() {
        Uri uri = TextUtils2.parseUri(getContactUriString());
        if (uri == null) {
            throw new RuntimeException("Couldn't get contact Uri");
        }
        return uri;
    }

    public final String getContactUriString() {
        return "content://com.android.contacts/data/" + _id;
    }

    // First activity that can handle this contact entry, or null.
    public final ActivityInfo getApp(Context context) {
        // An empty result from getActivityInfos gives null rather than throwing.
        return CollectionsKt.getOrNull(ContextUtils.getActivityInfos(context, getContactUri()), 0);
    }
}
